/*
 * Deploys a solution's pages from the source object store into a local folder and packages them
 * for the target object store. labelVersions collects released page documents with content into
 * labeledPages, keyed by reference name. deploy then unzips each page's content into
 * java.io.tmpdir/pages/<target store>/<prefix>, registers the page and records its id in the
 * solution configuration. postDeploy first merges view and page resource JSON into
 * nls/Resources.js, copying per-locale overrides, and then concatenates every page's template,
 * JSON and script into one CmAcmSOLUTION_PAGE.js module that it gzips and adds to a solution zip.
 * labelVersions must run before deploy for any page to be deployed, and the handler's fields
 * accumulate state across these calls on one instance.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.collection.DocumentSet;
import com.filenet.api.collection.FolderSet;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.ReferentialContainmentRelationship;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.property.FilterElement;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.admin.Page;
import com.ibm.casemgmt.api.exception.CaseMgmtException;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.deploy.DepLog;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;
import com.ibm.casemgmt.intgimpl.targetos.SolutionConfiguration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.json.JSON;
import org.apache.commons.json.JSONObject;
import org.apache.commons.json.OrderedJSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A handler instance is meant for one solution deployment, since its maps and lists are never
 * cleared.
 */
public final class PagesHandler extends SolutionDeploymentHandler
{
    private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");

    /**
     * Stays true until the first unzipped page has cleared or created the pages folder, so later
     * pages in the same run add to that folder instead of wiping earlier pages.
     */
    private boolean resetPagesDeploymentFolder = true;

    /**
     * Merged resource strings from every parsed JSON file; a key seen in a later file replaces the
     * earlier value.
     */
    private OrderedJSONObject resourcesJson = new OrderedJSONObject();

    /**
     * Reference name to the id of that page's released version, filled by labelPageVersion and
     * read by deployPages; a duplicate reference name keeps the last id.
     */
    private Map<String, Id> labeledPages = new HashMap<String, Id>();

    /**
     * Locale folder names for which an override Resources.js was copied; isLocaleEnabled reads it
     * to write the true/false flags.
     */
    private List<String> resourceLocales = new ArrayList<String>();

    public interface Context extends DeploymentHandlerContext
    {
        /**
         * Used as the last segment of the local pages and views folders and inside the module ids
         * of the bundle.
         */
        public abstract String getSolutionPrefix();
    }

    public PagesHandler(Context handlerCtx)
    {
        super(handlerCtx);
    }

    /**
     * Scans the solution's Pages folder and hands each document's released version to
     * labelPageVersion; a missing folder means nothing is labeled and deploy later pushes no
     * pages.
     */
    public void labelVersions()
    {
        Folder pagesFolder = getPagesFolder();
        if(pagesFolder != null){
            DocumentSet Docset = pagesFolder.get_ContainedDocuments();
            Iterator i = Docset.iterator();
            while (i.hasNext()) {
                Document d=(Document)i.next();

                Document releasedVersion = (Document)d.get_ReleasedVersion();

                if(releasedVersion !=null){
                    Double size = releasedVersion.get_ContentSize();
                    // A released version with null or zero content size is never labeled, so it is
                    // neither unzipped nor registered.
                    if(size != null && size > 0){
                        labelPageVersion(releasedVersion);
                    }
                }
            }
        }
    }

    /**
     * Any failure is rethrown as a continuable step exception at NEXT_ANY_STEP, so the rest of the
     * deployment can go on.
     */
    @Override
    public void deploy()
    {                
        DepLog.detail(logger, handlerCtx, "A0120I.DEPLOY_PAGES", handlerCtx.getSolutionName());            
        CaseMgmtLogger.trace(logger, "jvm property icm.shared.folder value: " + System.getProperty("icm.shared.folder"));
        try
        {
            deployPages();
        }
        catch (Exception e)
        {
            throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_ANY_STEP, "A0596E.PAGES_DEPLOYMENT_EXCEPTION", e, e.getLocalizedMessage());
        }        
    }

    /**
     * Resource generation runs first because the bundle step zips the nls folder it produces; if
     * resource generation throws, the bundle is not built.
     */
    @Override
    public void postDeploy()
    {
        DepLog.detail(logger, handlerCtx, "A0620I.GENERATE_LOCALIZATION_RESOURCES_FILE", handlerCtx.getSolutionName());
        try{
            generateLocalizationResourcesFile();
        } catch (Exception e)
        {
            throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_ANY_STEP, "A0662E.GENERATING_RESOURCE_FILE_EXCEPTION", e, e.getLocalizedMessage());
        }
        try
        {
            /* generate and zip file */
            generateCompressedPageAndZipFile();
        }
        catch (Exception e)
        {
            throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_ANY_STEP, "A0596E.PAGES_DEPLOYMENT_EXCEPTION", e, e.getLocalizedMessage());
        }
    }

    /**
     * Only pages whose content was accepted are registered and stored in the solution
     * configuration; a page rejected for its MIME type keeps its old configuration entry.
     */
    private void deployPages() throws Exception
    {
        String targetOsName = handlerCtx.getTargetObjectStore().fetchCEObject().get_SymbolicName();
        String designOsName = handlerCtx.getSourceObjectStore().fetchCEObject().get_SymbolicName();
        SolutionConfiguration solConfig = handlerCtx.getSolutionConfiguration();

        Iterator<String> i = labeledPages.keySet().iterator();
        while (i.hasNext()){
            String referenceName = i.next();
            Id pageId = labeledPages.get(referenceName);
            // Fetches by id from the source store, so the exact released version labeled earlier
            // is deployed even if newer versions exist.
            Document d = Factory.Document.fetchInstance(handlerCtx.getSourceObjectStore().getFetchlessCEObject(),pageId,null);
            if (pushPageContent(d,targetOsName,designOsName)) {
                registerPage(d);
                solConfig.setPageId(referenceName, pageId);
            }
        }
    }

    /**
     * Returns false only for a first content element that is not a zip; a document with no content
     * elements leaves is null and still returns true, so deployPages registers it anyway.
     */
    private boolean pushPageContent(Document doc,String targetOsName,String designOsName) throws Exception
    {  
        InputStream is =null;
        /* ------ get the content */
        ContentElementList docContentList = doc.get_ContentElements();
        Iterator iter = docContentList.iterator();
        // Only the first content element is read; further elements are ignored.
        if(iter.hasNext())
        {
            Object obj = iter.next();
            if( !(obj instanceof ContentTransfer) )
            {
                throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0063E.INVALID_CONTENT_ELEMENT",
                                        new Object[] {doc.get_Id(), designOsName});
            }
            ContentTransfer ct = (ContentTransfer)obj;
            is = ct.accessContentStream();
            String mimeType = ct.get_ContentType();
            // The check ignores case, so "APPLICATION/X-ZIP-COMPRESSED" passes while
            // "application/zip" is rejected and only logged.
            if(!mimeType.equalsIgnoreCase("application/x-zip-compressed"))
            {
                CaseMgmtException e = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0694I.INVALID_PAGE_CONTENT_MIME_TYPE",
                                        new Object[] {doc.get_Name(),mimeType});
                //this exception message is logged for info purposes only. do not continue with any further processing 
                //for this doc
                handlerCtx.getDeploymentLogger().detail(logger, e.getLocalizedMessage());
                return false;
            }
            
        }
        if(is != null){

            String pagesDeploymentFolderPath = getPagesDeploymentFolderPath();

            CaseMgmtLogger.trace(logger, "deploying page " + doc.getProperties().getStringValue("DocumentTitle") + " to " + pagesDeploymentFolderPath );

            File pagesDeploymentFolder = new File(pagesDeploymentFolderPath);
            // The folder is cleared at most once per instance; deleteFolder keeps nls subfolders,
            // so resources from an earlier run can survive the reset.
            if(pagesDeploymentFolder.exists() && resetPagesDeploymentFolder)
            {
                deleteFolder(pagesDeploymentFolder);
                resetPagesDeploymentFolder = false;
            }
            // Runs both when the folder never existed and when deleteFolder removed it completely.
            if (!pagesDeploymentFolder.exists())
            {
                createFolder(pagesDeploymentFolder);
                resetPagesDeploymentFolder = false;
            }

            BufferedInputStream bis = new BufferedInputStream(is);
            ZipInputStream zis = new ZipInputStream(bis); 

            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {
                // Entry names are resolved against the deployment folder; the canonical check
                // compares with the folder path plus a separator, so "../x" and a sibling folder
                // such as prefix "ab1" next to "ab" are both skipped.
                File f = new File(pagesDeploymentFolderPath + File.separator + entry.getName());
                //skip entries that would resolve outside the deployment folder
                if(!f.getCanonicalPath().startsWith(pagesDeploymentFolder.getCanonicalPath() + File.separator))
                {
                    continue;
                }
                // Zip files may omit directory entries, so a file entry creates its parent folders
                // itself.
                if(!f.exists())
                {
                    if(entry.isDirectory())
                    {
                        createFolder(f);
                    }
                    else
                    {
                        File parentFolderFile = f.getParentFile();
                        if(!parentFolderFile.exists())
                        {
                            createFolder(parentFolderFile);
                        }

                        f.createNewFile();
                    }
                }


                //write entries only if its not a directory
                if(!entry.isDirectory())
                {
                    // The zip stream returns -1 at the end of the current entry, so this loop
                    // copies just one entry and overwrites any existing file.
                    FileOutputStream fos = new FileOutputStream(f);  
                    BufferedOutputStream bos = new BufferedOutputStream(fos);

                    int i; 
                    while ((i = zis.read()) != -1) { 
                        bos.write(i);
                    } 

                    bos.close(); 
                    fos.close();
                }
            }

            // Closing the zip stream also closes the buffered stream and the content stream
            // beneath it.
            zis.close();
            bis.close();
            is.close();
        }
        return true;
    }

    /**
     * Package-visible; it reads the page .js files left by deployPages and the nls folder left by
     * generateLocalizationResourcesFile, so it needs both to have run first.
     */
    void generateCompressedPageAndZipFile() throws Exception    {

        String targetOsName = handlerCtx.getTargetObjectStore().fetchCEObject().get_SymbolicName();
        String prefix = ( (Context)handlerCtx).getSolutionPrefix(); 
        // The initial value is replaced in both branches; os.name containing "Win" gives CRLF,
        // every other system LF.
        String strEOL = "\r\n";
        if(System.getProperty("os.name").indexOf("Win")>=0){
            strEOL =  "\r\n";
        }else{
            strEOL =  "\n";
        }
        String pagesDeploymentFolderPath = getPagesDeploymentFolderPath();
        // The zip sits inside the pages folder itself, named after the solution, and any zip of an
        // earlier run is deleted first.
        String zipFilePath = pagesDeploymentFolderPath + File.separator+handlerCtx.getSolutionName()+".zip";
        File zipFile = new File(zipFilePath);
        if(true == zipFile.exists()){
            zipFile.delete();
        }
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath));

        String pagesDeploymentTemplateFolderPath = pagesDeploymentFolderPath + File.separator + "templates";
        
        File pagesDirectory = new File(pagesDeploymentFolderPath);
        // Each remaining .js file is one page; its page.json and templates/page.html are expected
        // beside it, and a missing one makes the FileInputStream below throw.
        File[] pageJsFiles = pagesDirectory.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                // the bundle of an earlier run is not a page (a solution without pages keeps its folder)
                return name.toLowerCase().endsWith(".js") && !name.equals("CmAcmSOLUTION_PAGE.js");
            }
        });
        
        // Output shape: require({cache:{ "<os>/<prefix>/<page>": function(){
        // require({cache:{"url:...html":'...', "url:...json":'...'}}); <script> }, ... }});
        // followed by a define of the bundle id.
        File fout = new File(pagesDeploymentFolderPath + File.separator+ "CmAcmSOLUTION_PAGE.js");
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fout), "UTF-8"));
        
        bw.write("require({cache:{"+strEOL);

        for(int i=0 ; i < pageJsFiles.length; i++){
            File pageJsFile = pageJsFiles[i];
            // The page name is the file name with ".js" replaced, for example "Cases.js" gives
            // "Cases".
            String pageName = pageJsFile.getName().replaceAll(".js", "");

            File pageJsonFile = new File(pagesDeploymentFolderPath + File.separator+pageName+".json");
            File pageTemplateFile = new File(pagesDeploymentTemplateFolderPath + File.separator + pageName + ".html");
            
            // In the zip the script and JSON lie at the root and the template under "templates",
            // matching the URLs written into the bundle.
            ZipUtil.addToZip("", pageJsFile.getAbsolutePath(), zos);
            ZipUtil.addToZip("", pageJsonFile.getAbsolutePath(), zos);
            ZipUtil.addToZip("templates",pageTemplateFile.getAbsolutePath(),zos);

            bw.write("\t\""+targetOsName+"/"+prefix+"/" + pageName + "\": function() { "+strEOL + strEOL );
            
            // The template becomes a single-quoted JavaScript string; its lines are joined without
            // line breaks and escaped by processLine so no quote or backslash ends the string
            // early.
            bw.write("\t\trequire({cache:{\"url:" + targetOsName + "/" + prefix + "/templates/" + pageName + ".html\":'");
            
            CaseMgmtLogger.trace(logger, "Escaping single quotes and backslashes in file :" + pageTemplateFile.getAbsolutePath());
            InputStreamReader isrTemp = new InputStreamReader(new FileInputStream(pageTemplateFile), "UTF-8");
            BufferedReader brTemp = new BufferedReader(isrTemp);
            String line;
            while ((line = brTemp.readLine()) != null )
            {
            	String updated = processLine(line);            
                bw.write(updated);            	
            }
            bw.write("',"+strEOL);
            
            // The JSON file goes into the same cache object as a second single-quoted string,
            // escaped the same way.
            bw.write("\t\t\t\"url:" + targetOsName + "/" + prefix + "/" + pageName + ".json\" : '");
                  
            CaseMgmtLogger.trace(logger, "Escaping single quotes and backslashes in file :" + pageJsonFile.getAbsolutePath());
            InputStreamReader isrJson = new InputStreamReader(new FileInputStream(pageJsonFile), "UTF-8");
            BufferedReader brJson = new BufferedReader(isrJson);
            while ((line = brJson.readLine()) != null )
            {
            	String updated = processLine(line);
                bw.write(updated);
            }
            
            bw.write("'}});"+strEOL+strEOL);  

            InputStreamReader isrJs = new InputStreamReader(new FileInputStream(pageJsFile), "UTF-8");            
            BufferedReader brJs = new BufferedReader(isrJs);
            while ((line = brJs.readLine()) != null )
            {
                // Page script lines keep their line breaks, each indented by two
                // tabs.
                bw.write("\t\t"+ line + strEOL);
            }
            bw.write(strEOL);
            // Pages are separated by "}," and only the last closes with "}"; with two pages the
            // output holds "}," after the first and "}" after the second.
            if(i!= pageJsFiles.length -1){
                bw.write("\t},"+strEOL+strEOL);
            }else{
                bw.write("\t}"+strEOL);
            }
            brTemp.close();
            brJson.close();
            brJs.close();
            
        }
        // Closes the outer cache and defines the bundle id with no dependencies, so one load of
        // this module fills the cache for every page.
        bw.write("}});"+strEOL+strEOL);
        bw.write("define(\""+ targetOsName+"/"+prefix+"/"+"CmAcmSOLUTION_PAGE"+"\", [], 1);"+strEOL);
        bw.close();

        FileInputStream fisPages = new FileInputStream( new File( 
                                        pagesDeploymentFolderPath + File.separator + "CmAcmSOLUTION_PAGE.js"));
        // Copies the finished bundle in 2048-byte chunks into a gzip file with the .jgz suffix.
        FileOutputStream fosGzip = new FileOutputStream(new File(pagesDeploymentFolderPath + File.separator + "CmAcmSOLUTION_PAGE.js.jgz"));
        GZIPOutputStream   gzipOS = new GZIPOutputStream(fosGzip);  
        
        byte[] buffer = new byte[2048];  
        int len;  
        while((len=fisPages.read(buffer)) != -1){  
           gzipOS.write(buffer, 0, len);  
        }  
        
        gzipOS.close();  
        fosGzip.close();
        fisPages.close();  
        
        String compressedPageFilePath = pagesDeploymentFolderPath+File.separator+"CmAcmSOLUTION_PAGE.js.jgz";
        
        String nlsFolderPath = pagesDeploymentFolderPath + File.separator + "nls";
        File nlsDir = new File(nlsFolderPath);
        // The nls folder is zipped only when it exists as a directory.
        if (nlsDir.exists() && nlsDir.isDirectory())
        {
            ZipUtil.zipFile(nlsFolderPath,zos);
        }
        
        // Only the gzipped bundle is added to the zip, not the plain CmAcmSOLUTION_PAGE.js.
        ZipUtil.addToZip("", compressedPageFilePath, zos);
        
        zos.flush();
        zos.close();
    }	
	 
	/**
	 * Escapes one line for a single-quoted JavaScript string; lines over 1000 characters are split
	 * on ";", escaped piece by piece and joined again with ";". Since String.split drops trailing
	 * empty pieces, trailing semicolons of a long line are not put back.
	 */
	private String processLine(String line) {
		if(line.length() > 1000) { //Rule out the possibility of touching html template or strings around json, etc.
			StringBuffer processed = new StringBuffer();
			
			String[] splitted = line.split(";"); //Rely on most serialized objects have ; delimiter
			
			for(int i=0; i<splitted.length; i++) {
				// Backslashes are escaped before quotes; "it's" becomes "it\'s", while the reverse
				// order would turn it into "it\\'s" and the quote would end the string.
				String tmp = escapeQuote(escapeQuote(splitted[i], "\\"), "'");
				processed.append(tmp);
				if(i<splitted.length-1)
					processed.append(";");
			}
			return processed.toString();
		} else {
			return escapeQuote(escapeQuote(line, "\\"), "'");
		}
	}
	 
	/**
	 * Puts a backslash before each occurrence of quoteString, recursing on the rest after each
	 * hit; "a'b'c" with "'" becomes "a\'b\'c". Callers pass one-character strings, and recursion
	 * depth equals the number of occurrences.
	 */
	private String escapeQuote(String stringToBeEscaped,String quoteString){
        String result = stringToBeEscaped;
        final int quoteStringLength = quoteString.length(); 
        int index = stringToBeEscaped.indexOf(quoteString);
        if ((index >= 0))
        {
            result = stringToBeEscaped.substring(0, index) + "\\" + quoteString
                            + escapeQuote(stringToBeEscaped.substring(index + quoteStringLength),quoteString);
        }
        return result;
    }

    /**
     * Returns the solution's Pages folder in the source store, or null when it does not exist; any
     * other store error is rethrown.
     */
    private Folder getPagesFolder()
    {
        ObjectStore os = handlerCtx.getSourceObjectStore().getFetchlessCEObject();
        String pagesFolderPath= new StringBuilder().
                    append("/IBM Case Manager/Solutions/").
                    append(handlerCtx.getSolutionName()).append("/").append("Pages").toString();

        PropertyFilter pf = new PropertyFilter();
        pf.addIncludeProperty(new FilterElement(null, null, null, "Containees", null));

        try
        {
            Folder pagesFolder = Factory.Folder.fetchInstance(os, pagesFolderPath, null);
            return pagesFolder;
        }
        catch(EngineRuntimeException e)
        {
            if(e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND){
                return null;
            }
            else{
                throw e;
            }
        }
    }

    /**
     * Deletes files and subfolders recursively but leaves every subfolder named "nls" (any case)
     * at any depth; a folder that still holds one is not removed by its final delete, so it
     * survives with its nls content.
     */
    private void deleteFolder(File folder)
    {
        File[] containees = folder.listFiles();

        if(containees.length != 0)
        {
            for (File f : containees)
            {
                if(f.isDirectory())
                {
                    if(!f.getName().equalsIgnoreCase("nls"))
                        this.deleteFolder(f);
                }
                else
                {
                    f.delete();
                }
            }
        }
        folder.delete();
    }

    /**
     * Tries mkdirs up to six times in all; a final failure is only traced, so a later write into
     * the folder fails instead. Callers check exists first because mkdirs also returns false for
     * an existing folder.
     */
    private void createFolder(File folder)
    {
        int numRetry = 0;
        int maxRetry = 5;
        if(!folder.mkdirs())
        {
            while(numRetry < maxRetry)
            {
                if(folder.mkdirs()) return;                
                numRetry++;
            }
            CaseMgmtLogger.trace(logger, "could not create folder " + folder.getAbsolutePath() );
        }        
    }

    /**
     * Uses the containment name of the document's first folder relationship to look up the Page
     * and updates it with the document's reference name; the document must be filed in at least
     * one folder, or next() throws.
     */
    private void registerPage(Document doc) {

        String containmentName = ((ReferentialContainmentRelationship) doc.get_Containers()
                                    .iterator()
                                    .next())
                                    .get_ContainmentName();
        Page page = Page.fetchPage(
                handlerCtx.getSourceObjectStore(),
                handlerCtx.getUnmodifiableConnectionDefinition().getName(),
                handlerCtx.getSolutionName(),
                containmentName);

        page.update(doc.getProperties().getStringValue("CmAcmReferenceName"));

    }

    /**
     * Merges view and page resource JSON into resourcesJson, copies each locale's Resources.js
     * override into nls/<locale>, and writes nls/Resources.js plus a reduced copy in tmp.
     */
    private void generateLocalizationResourcesFile() throws Exception{
        //First loop through all the hand crafted view resources json files.
        String viewsDeploymentFolderPath = getViewsDeploymentFolderPath();
        File viewsDeploymentFolder = new File(viewsDeploymentFolderPath);
        if(viewsDeploymentFolder.exists()){
            CaseMgmtLogger.trace(logger, "loading views resources from " + viewsDeploymentFolderPath);
            if(viewsDeploymentFolder.isDirectory()){
                File[] containees = viewsDeploymentFolder.listFiles();
                // Only .json files one level below the views folder are read; files directly in
                // the views folder are ignored.
                for(File f:containees){
                    if(f.isDirectory()){
                        File[] files = f.listFiles();
                        for(File file:files){
                            if(file.isFile() && file.getName().endsWith(".json")){
                                parseResourceJsonFile(file);
                            }
                        }
                    }
                }
            }
        }else{
            CaseMgmtLogger.trace(logger, "no views folder found at " + viewsDeploymentFolderPath);
        }

        //Generate resources json from generated page in tmp
        //Find all _nls resource json and consolidate them
        String pagesDeploymentFolderPath = getPagesDeploymentFolderPath();
        File pagesDeploymentFolder = new File(pagesDeploymentFolderPath);
        if(pagesDeploymentFolder.exists()){
            CaseMgmtLogger.trace(logger, "loading pages resources from " + pagesDeploymentFolderPath);
            if(pagesDeploymentFolder.isDirectory()){
                File[] containees = pagesDeploymentFolder.listFiles();
                for(File file:containees){

                    // Only *_nls.json files directly in the pages folder are merged, after the
                    // view files, so a page key replaces a view key of the same name.
                    if(file.isFile() && file.getName().endsWith("_nls.json")){
                        parseResourceJsonFile(file);
                    }
                }
            }
        }else{
            CaseMgmtLogger.trace(logger, "no pages folder found at " + pagesDeploymentFolderPath);
        }

        //create a folder to store nls resources in
        String nlsFolderPath = pagesDeploymentFolderPath + File.separator + "nls";
        File nlsFolder = new File(nlsFolderPath);
        if(!nlsFolder.exists())
            createFolder(nlsFolder);

        //Create empty file to write resources json to. Delete existing file first.
        File resourcesJs = new File(nlsFolder + File.separator + "Resources.js");
        // The old nls/Resources.js is deleted even when no new one is written, so an empty
        // resourcesJson leaves no file from an earlier run.
        if( resourcesJs.exists())
            resourcesJs.delete();
        
        // Create temp folder
		String tmpPath = pagesDeploymentFolderPath + File.separator + "tmp";
		File tmpFolder = new File(tmpPath);
		if(!tmpFolder.exists())
			createFolder(tmpFolder);
		
		// Create temp Resources.js file in DOS
  		File DOSresourcesJs = new File(pagesDeploymentFolderPath + File.separator + "tmp" + File.separator + "Resources.js");	
        // Skipped the deployment of Resource.js in DOS since no label files under the pages folder in Solution/.
        if(!resourcesJson.isEmpty()){
            //Now go through Solution/nls folder to add package localization overrides to the resources.js
            String solutionNlsFolderPathInDos = new StringBuilder().append("/IBM Case Manager/Solutions/").
                                          append(handlerCtx.getSolutionName()).append("/").append("nls").toString();
            Folder nls = null;
            try
            {
                nls = Factory.Folder.fetchInstance(handlerCtx.getSourceObjectStore().getFetchlessCEObject(), solutionNlsFolderPathInDos, null);
            }
            catch (EngineRuntimeException e)
            {
                // A solution without an nls folder is accepted; only other store errors are
                // rethrown.
                if (e.getExceptionCode() != ExceptionCode.E_OBJECT_NOT_FOUND)
                {
                    throw e;
                }
            }

            if(nls != null){

                FolderSet subFoldersSet = nls.get_SubFolders();

                Iterator it = subFoldersSet.iterator();
                while (it.hasNext()) {
                    Folder f = (Folder) it.next();
                    String locale = f.get_FolderName();

                    //create a folder for each locale if it doesn't already exist
                    String localeFolderPath = nlsFolderPath + File.separator + locale;
                    File localeFolder = new File(localeFolderPath);
                    if(!localeFolder.exists())
                        createFolder(localeFolder);

                    //get the Resources.js document that's in each locale folder
                    DocumentSet documentSet = f.get_ContainedDocuments();
                    Iterator docIt = documentSet.iterator();
                    while(docIt.hasNext())
                    {
                        Document d = (Document)docIt.next();
                        String docName = d.get_Name();
                        
                        // Only a document named Resources.js (any case) is copied, and the local
                        // file keeps the document's own spelling of that name.
                        if(docName.equalsIgnoreCase("Resources.js"))
                        {
                            String localizedResourceFilePath = localeFolderPath + File.separator + docName;
                            File localizedResourceFile = new File(localizedResourceFilePath);
                            if( localizedResourceFile.exists())
                                localizedResourceFile.delete();

                            InputStream is = null;
                            /* ------ get the content */
                            ContentElementList docContentList = d.get_ContentElements();
                            Iterator iter = docContentList.iterator();
                            if(iter.hasNext())
                            {
                                Object obj = iter.next();
                                if( obj instanceof ContentTransfer)
                                {
                                    ContentTransfer ct = (ContentTransfer)obj;
                                    is = ct.accessContentStream();
                                }
                            }
                            
                            if(is != null){
                                //copy into the local locale folder
                                BufferedInputStream bis = new BufferedInputStream(is);

                                FileOutputStream fos = new FileOutputStream(localizedResourceFile);
                                BufferedOutputStream bos = new BufferedOutputStream(fos);

                                int i;
                                while ((i = bis.read()) != -1) {
                                    bos.write(i);
                                }

                                bos.close();
                                fos.close();

                                bis.close();
                                
                                // A locale counts as enabled only when content was actually
                                // copied; a locale folder without a readable Resources.js stays
                                // false.
                                resourceLocales.add(locale);
                            }
                                                                                    
                        }
                    }
                }
            }

            String eol = getPlatformEOL();
            String resourcesJsonString = getResourcesJSonString();
            
            BufferedWriter fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(resourcesJs), "UTF-8"));
            fw.write("define({"+eol);
            fw.write(" root:("+eol);
            fw.write(resourcesJsonString+eol);
            fw.write(" ),"+eol);
            // The flags follow this fixed list and compare names exactly, so a locale folder named
            // "pt-BR" does not enable "pt-br".
            fw.write(" " + "\t\"ar\": " + isLocaleEnabled("ar") + ","+eol);
            fw.write( "" + "  \"bg\": " + isLocaleEnabled("bg") + ","+eol);
            fw.write( " \t\"ca\": " +  isLocaleEnabled("ca") + ","+eol);
            fw.write( " \t\"cs\": " +  isLocaleEnabled("cs") + ","+eol);
            fw.write( " \t\"da\": " +  isLocaleEnabled("da") + ","+eol);
            fw.write( " \t\"de\": " +  isLocaleEnabled("de") + ","+eol);
            fw.write( " \t\"el\": " +  isLocaleEnabled("el") + ","+eol);
            fw.write( " \t\"en\": " +  isLocaleEnabled("en") + ","+eol);
            fw.write( " \t\"es\": " +  isLocaleEnabled("es") + ","+eol);
            fw.write( " \t\"fi\": " +  isLocaleEnabled("fi") + ","+eol);
            fw.write( " \t\"fr\": " +  isLocaleEnabled("fr") + ","+eol);
            fw.write( " \t\"he\": " +  isLocaleEnabled("he") + ","+eol);
            fw.write( " \t\"hr\": " +  isLocaleEnabled("hr") + ","+eol);
            fw.write( " \t\"hu\": " +  isLocaleEnabled("hu") + ","+eol);
            fw.write( " \t\"it\": " +  isLocaleEnabled("it") + ","+eol);
            fw.write( " \t\"ja\": " +  isLocaleEnabled("ja") + ","+eol);
            fw.write( " \t\"kk\": " +  isLocaleEnabled("kk") + ","+eol);
        	fw.write( " \t\"ko\": " +  isLocaleEnabled("ko") + ","+eol);
        	fw.write( " \t\"nb\": " +  isLocaleEnabled("nb") + ","+eol);
        	fw.write( " \t\"nl\": " +  isLocaleEnabled("nl") + ","+eol);
        	fw.write( " \t\"no\": " +  isLocaleEnabled("no") + ","+eol);
        	fw.write( " \t\"pl\": " +  isLocaleEnabled("pl") + ","+eol);
        	fw.write( " \t\"pt\": " +  isLocaleEnabled("pt") + ","+eol);
            fw.write( " \t\"pt-br\": " +  isLocaleEnabled("pt-br") + ","+eol);
            fw.write( " \t\"ro\": " +  isLocaleEnabled("ro") + ","+eol);
            fw.write( " \t\"ru\": " +  isLocaleEnabled("ru") + ","+eol);
            fw.write( " \t\"sk\": " +  isLocaleEnabled("sk") + ","+eol);
            fw.write( " \t\"sl\": " +  isLocaleEnabled("sl") + ","+eol);
            fw.write( " \t\"sv\": " +  isLocaleEnabled("sv") + ","+eol);
            fw.write( " \t\"th\": " +  isLocaleEnabled("th") + ","+eol);
            fw.write( " \t\"tr\": " +  isLocaleEnabled("tr") + ","+eol);
        	fw.write( " \t\"vi\": " +  isLocaleEnabled("vi") + ","+eol);
            fw.write( " \t\"zh\": " +  isLocaleEnabled("zh") + ","+eol);
            fw.write( " \t\"zh-tw\": " +  isLocaleEnabled("zh-tw") + ","+eol);
            fw.write("});");
            fw.close();
            
        // Generate another version of Resources.js for DOS
            BufferedWriter fw2 = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(DOSresourcesJs), "UTF-8"));
        	fw2.write("define("+eol);
        	fw2.write(resourcesJsonString+eol);
        	fw2.write(");");
        	fw2.close();
		}
    }

    /**
     * Adds each top-level key of the file to resourcesJson, replacing earlier values for the same
     * key; getResourcesJSonString later casts every key and value to String, so files are expected
     * to hold flat string pairs.
     */
    private void parseResourceJsonFile(File file) throws Exception {

        CaseMgmtLogger.trace(logger, "parsing file: " + file.getAbsolutePath() );
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            JSONObject json = (JSONObject)JSON.parse(reader);

            Set entrySet = json.entrySet();
            Iterator it = entrySet.iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                resourcesJson.put(entry.getKey(), entry.getValue());
            }
        } finally
        {
            if (reader != null)
            {
                reader.close();
            }
        }
	}

    /**
     * Writes resourcesJson as a double-quoted object literal, one pair per line, escaping
     * backslashes before double quotes; key a"b with value c\d becomes "a\"b":"c\\d".
     */
    private String getResourcesJSonString() {
        String eol = getPlatformEOL();
        StringBuffer sb= new StringBuffer();
        sb.append("{"+eol);
        Set entrySet = resourcesJson.entrySet();
        Iterator it = entrySet.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String key = (String)entry.getKey();
            key = escapeQuote(escapeQuote(key,"\\"),"\"");
            String value = (String)entry.getValue();
            value = escapeQuote(escapeQuote(value,"\\"),"\"");
            sb.append("\""+key +"\":\""+ value +"\"");
            // A comma follows every pair but the last, so the literal stays valid for any number
            // of pairs.
            if(it.hasNext()){
                sb.append(","+eol);
            }else{
                sb.append(eol);
            }
        }
        sb.append("}");
        return sb.toString();
    }

    private String getPlatformEOL(){
        String osName = System.getProperty("os.name");
        if(osName.indexOf("Win")>=0){
            return "\r\n";
        }else{
            return "\n";
        }
    }

    /**
     * Records the version under its reference name; a null or empty name is only logged, and that
     * page is never deployed.
     */
    private void labelPageVersion(Document doc) {

        Id pageId = doc.get_Id();

        String referenceName=doc.getProperties().getStringValue("CmAcmReferenceName");

        if(referenceName == null || referenceName.equalsIgnoreCase("")){
            CaseMgmtException e = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0695I.PAGE_MISSING_REFERENCE_NAME",
                    new Object[] {doc.get_Name()});
            //this exception message is logged for info purposes only. Don't throw the exception.
            handlerCtx.getDeploymentLogger().detail(logger, e.getLocalizedMessage());
        }else{
            labeledPages.put(referenceName, pageId);
        }
    }

    /**
     * Gives <java.io.tmpdir>/pages/<target store name>/<prefix>, for example /tmp/pages/TOS/PFX;
     * the target store is fetched again on each call.
     */
    private String getPagesDeploymentFolderPath()
    {
        String tmpFolderPath = System.getProperty("java.io.tmpdir");
        String targetOsName = handlerCtx.getTargetObjectStore().fetchCEObject().get_SymbolicName();
        String prefix = ( (Context)handlerCtx).getSolutionPrefix();
        String pagesDeploymentFolderPath = tmpFolderPath + File.separator + "pages" + File.separator + targetOsName + File.separator + prefix;
        return pagesDeploymentFolderPath;
    }

    /**
     * Same layout under "views"; generateLocalizationResourcesFile only reads JSON from here.
     */
    private String getViewsDeploymentFolderPath()
    {
        String tmpFolderPath = System.getProperty("java.io.tmpdir");
        String prefix = ( (Context)handlerCtx).getSolutionPrefix();
        String targetOsName = handlerCtx.getTargetObjectStore().fetchCEObject().get_SymbolicName();
        String viewsDeploymentFolderPath = tmpFolderPath + File.separator + "views" + File.separator + targetOsName + File.separator + prefix;
        return viewsDeploymentFolderPath;
    }
    
    /**
     * Exact, case-sensitive lookup in resourceLocales.
     */
    private boolean isLocaleEnabled(String locale){
    	return resourceLocales.contains(locale);
    }
}
