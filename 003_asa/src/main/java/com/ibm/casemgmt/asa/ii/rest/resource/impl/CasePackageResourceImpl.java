/*
 * Builds a case package from a wizard posted as a JSON array of steps, then stores it in the case
 * folder. previewPackage hands every step but the last to a CasePackageWizard loaded by class name
 * and collects its PDF elements as content. The last step supplies the cover elements plus the
 * parameters used to name and render the PDF. The returned file name, and any document IDs found
 * in the steps, come back later to saveCasePackagePdfFile or saveCasePackageZipFile, which resolve
 * the file again through FuncUtil.getPackageFileLocation. A per-user JSON document named by
 * getFullName holds the wizard state between requests, and the three temp methods read, write and
 * delete it.
 */
package com.ibm.casemgmt.asa.ii.rest.resource.impl;

import com.filenet.api.core.Document;
import com.filenet.api.core.Folder;
import com.ibm.casemgmt.asa.ce.util.CEUtil;
import com.ibm.casemgmt.asa.ce.util.DocumentFileVO;
import com.ibm.casemgmt.asa.ii.casepackage.CasePackageWizard;
import com.ibm.casemgmt.asa.ii.casepackage.impl.util.CasePackagePDFGenerator;
import com.ibm.casemgmt.asa.ii.rest.resource.CasePackageResource;
import com.ibm.casemgmt.asa.util.ASALogger;
import com.ibm.casemgmt.asa.util.DateUtil;
import com.ibm.casemgmt.asa.util.FuncUtil;
import com.ibm.casemgmt.asa.util.ResourceFileUtil;
import com.ibm.casemgmt.asa.util.ResponseConstants;
import com.lowagie.text.Element;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;

public class CasePackageResourceImpl implements CasePackageResource {

	private static Logger logger = Logger
			.getLogger(CasePackageResourceImpl.class);

	/**
	 * Injected per request by JAX-RS; every package file path in this class is resolved through
	 * FuncUtil.getPackageFileLocation with it, so preview and save look up the file with the same
	 * caller context.
	 */
	@Context
	private SecurityContext securityContext;

	@Override
	public Response previewPackage(String jsonParams, UriInfo uriInfo)
			throws Exception {

		ASALogger.entering(
				logger,
				"CasePackageResourceImpl",
				"previewPackage",
				new Object[] { "jsonParams", jsonParams, "uriInfo", uriInfo });

		/* start - usage of locale in package related nls files */
		//parse locale parameter from the UriInfo
		String uriLocale = uriInfo.getQueryParameters().getFirst("locale");
		ASALogger.debug(logger, "Query parameter - locale from UriInfo: " + uriLocale);

		// A five-character value is split around its middle character, so "en_us" becomes language
		// "en" and country "US". Any other non-empty value is used whole as the language, and a
		// missing or empty one falls back to the JVM default locale.
		if(null != uriLocale && !"".equals(uriLocale)){
			if(uriLocale.trim().length()==5){
				ResourceFileUtil.addBundle("resources.casepackage", new Locale(uriLocale.substring(0,2), uriLocale.substring(3,5).toUpperCase()));
			}
			else{
				ResourceFileUtil.addBundle("resources.casepackage", new Locale(uriLocale));
			}
		}
		else{
			ResourceFileUtil.addBundle("resources.casepackage", Locale.getDefault());
		}
		/* end - usage of locale in package related nls files */

		JSONArray steps = new JSONArray(jsonParams);

		/* list for any PDF elements other than cover page elements */
		JSONArray documentJSONArray = null;
		// Filled in step order across the loop and rendered after the cover elements.
		List<Element> contentElements = new ArrayList<Element>();

		//handle every wizard steps before the final "Review and Create package" step.
		for (int i = 0; i < steps.length() - 1; i++) {
			JSONObject step = steps.getJSONObject(i);

			//always handle the wizard step by a java class
			String handler = step.optString("serverHandler", "");
			ASALogger.debug(logger, "handler and params are: " + handler + " " + step);

			// A step without serverHandler adds no PDF elements but is still searched for
			// documents below.
			if (handler.length() > 0) {
				CasePackageWizard wizard = createWizard(handler);
				contentElements.addAll(wizard.handleWizardStep(step));
			}

			//for case created docs, if generate zip file later
			if(null == documentJSONArray){
				JSONObject params = step.optJSONObject("serverHandlerParams");
				if (null != params && null != params.optJSONArray("documents"))
				{
					documentJSONArray = params.optJSONArray("documents");
				}
			}
		}

		// for the final "Review and Create package" step
		List<Element> coverElements = null;
		// Same index as steps.length() - 1, the final "Review and Create package" step.
		JSONObject reviewStep = steps.getJSONObject(steps.size() - 1);
		String handler = reviewStep.optString("serverHandler", "");
		ASALogger.debug(logger, "Process the last one: handler and params are: " + handler + " " + reviewStep);
		// With no handler on the review step, coverElements stays null and is passed to the
		// generator as null.
		if (handler.length() > 0) {
			CasePackageWizard wizard = createWizard(handler);
			coverElements = wizard.handleWizardStep(reviewStep);
		}

		// Unlike the earlier optJSONObject, getJSONObject makes serverHandlerParams mandatory
		// here, and it must hold caseId for the file name.
		JSONObject reviewStepPara = reviewStep.getJSONObject("serverHandlerParams");

		//get file name
		String prefix = reviewStepPara.getString("caseId") + "_"
				+ DateUtil.formatDate(new Date(), "yyyyMMddHHmmss");
		// The name is caseId, an underscore and a 14-digit yyyyMMddHHmmss timestamp, then ".pdf",
		// so each preview gets a fresh file.
		String suffix = ".pdf";

		File finalPdfFile = FuncUtil.getPackageFileLocation(securityContext, prefix, suffix);
		// A null location ends the request with 400 before any PDF is written.
		if(null == finalPdfFile){
			return Response.status(Response.Status.BAD_REQUEST).build();
		}

		CasePackagePDFGenerator pdfGenerator = CasePackagePDFGenerator
				.getInstance();

		pdfGenerator.generatePDF(finalPdfFile,
				coverElements, contentElements, reviewStepPara);

		JSONObject result = new JSONObject();
		// Only the bare name is returned, never a directory; the save methods take this exact
		// string as "pdfFile".
		String filename = finalPdfFile.getName().replaceAll("\\\\", "/");
		result.put("pdfFile", filename);
		result.put("documents", documentJSONArray);
		ASALogger.debug(logger, "final pdf filename:" + filename);
		ASALogger.debug(logger, "final result:" + result);

		ASALogger.exiting(logger, "CasePackageResourceImpl", "previewPackage");

		return Response.ok(result).build();
	}

	@Override
	public Response saveCasePackagePdfFile(String caseId, String docClass,
			String content, UriInfo uriInfo) throws Exception{
		ASALogger
				.entering(
						logger,
						"CasePackageResourceImpl",
						"saveCasePackagePdfFile",
						new Object[] { "caseId", caseId, "docClass", docClass,
								"content", content, "uriInfo", uriInfo });

		// The body echoes the preview result, so "pdfFile" must be the name previewPackage
		// returned.
		JSONObject contentJSON = new JSONObject(content);
		String filename = contentJSON.getString("pdfFile");

		Folder folder = CEUtil.fetchFolderByGUID(caseId);
		
		// A name that cannot be resolved gives 404, and nothing is stored.
		File file = FuncUtil.getPackageFileLocation(securityContext, filename);
		if(null == file){
			return Response.status(Response.Status.NOT_FOUND).build();
		}

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("DocumentTitle", file.getName());

		Map<DocumentFileVO, InputStream> files = new HashMap<DocumentFileVO, InputStream>();
		files.put(new DocumentFileVO("application/pdf", file.getName()),
				new FileInputStream(file));

		// The document class comes from the resource bundle, falling back to "Document" when the
		// key is missing, empty, or still holds the "<custom document type>" placeholder.
		String docType = ResourceFileUtil
				.getString("casepackage.documenttype");
		if (docType == null 
				|| "".equals(docType)
				|| "<custom document type>".equals(docType)) {
			docType = "Document";
		}

		CEUtil.createDocument(docType, properties, files, folder);

		ASALogger.exiting(logger, "CasePackageResourceImpl", "saveCasePackagePdfFile");

		return ResponseConstants.OK;
	}

	@Override
	public Response saveCasePackageZipFile(String caseId, String docClass,
			String content, UriInfo uriInfo) throws Exception{
		ASALogger
				.entering(
						logger,
						"CasePackageResourceImpl",
						"saveCasePackageZipFile",
						new Object[] { "caseId", caseId, "docClass", docClass,
								"content", content, "uriInfo", uriInfo });

		JSONObject contentJSON = new JSONObject(content);
		String fileName = contentJSON.getString("pdfFile");

		Folder folder = CEUtil.fetchFolderByGUID(caseId);
		
		File tmp = FuncUtil.getPackageFileLocation(securityContext, fileName);
		if(null == tmp){
			return Response.status(Response.Status.NOT_FOUND).build();
		}

		// Swaps the last three characters for "zip", so "C1_20240101000000.pdf"-style names map to
		// the same stem with ".zip"; this relies on the three-letter "pdf" extension.
		String zipFilePath = fileName.substring(0, fileName.length() - 3)
				+ "zip";
		JSONArray documents = contentJSON.optJSONArray("documents");

		File zipFile = FuncUtil.getPackageFileLocation(securityContext, zipFilePath); 
		// The PDF is resolved again and written as the first zip entry, followed by the documents
		// listed in the preview result.
		generateZipCasePackage(zipFile, FuncUtil.getPackageFileLocation(securityContext, fileName), documents);

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("DocumentTitle", zipFile.getName());

		Map<DocumentFileVO, InputStream> files = new HashMap<DocumentFileVO, InputStream>();
		files.put(new DocumentFileVO("multipart/x-zip", zipFile.getName()),
				new FileInputStream(zipFile));

		String docType = ResourceFileUtil
				.getString("casepackage.documenttype");
		if (docType == null 
				|| "".equals(docType)
				|| "<custom document type>".equals(docType)) {
			docType = "Document";
		}

		CEUtil.createDocument(docType, properties, files, folder);

		// The generated zip is removed once stored; an exception here is only logged, and the
		// request still returns OK.
		try{
			zipFile.delete();
		}
		catch(Exception e){
			ASALogger.warn(logger, "Failed to delete the package zip file from temporary directory - " + zipFile.getPath(), e);
		}

		ASALogger.exiting(logger, "CasePackageResourceImpl", "saveCasePackageZipFile");

		return ResponseConstants.OK;
	}

	@Override
	public JSONObject getTempCasePackageFile(String caseId, String userId,
			UriInfo uriInfo) throws Exception{
		ASALogger.entering(
				logger,
				"CasePackageResourceImpl",
				"getTempCasePackageFile",
				new Object[] { "caseId", caseId, "userId", userId});

		// Returned unchanged, as an empty object, when the user has no saved state in this case
		// folder.
		JSONObject result = new JSONObject();
		Map<DocumentFileVO, InputStream> cntList = null;
		Folder folder = CEUtil.fetchFolderByGUID(caseId);
		Document doc = CEUtil.findDocumentByName(folder, getFullName(userId));
		if (doc != null) {
			cntList = CEUtil.getDocumentContentList(doc);
			// Only the first content element is read and parsed as the saved JSON;
			// try-with-resources closes its stream.
			try (InputStream in = cntList.values().iterator().next()) {
				result = new JSONObject(in);
			}
		}

		ASALogger.exiting(logger, "CasePackageResourceImpl", "getTempCasePackageFile");
		return result;
	}

	@Override
	public Response saveTempCasePackageFile(String caseId, String userId,
			String content, UriInfo uriInfo) throws Exception{
		ASALogger.entering(
				logger,
				"CasePackageResourceImpl",
				"saveTempCasePackageFile",
				new Object[] { "caseId", caseId, "userId", userId,
						"content", content});

		Folder folder = CEUtil.fetchFolderByGUID(caseId);
		Document doc = CEUtil.findDocumentByName(folder, getFullName(userId));
		logger.info("folder is:"+folder+",document is:"+doc);

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("DocumentTitle", getFullName(userId));
		Map<DocumentFileVO, InputStream> files = new HashMap<DocumentFileVO, InputStream>();
		files.put(new DocumentFileVO("application/json", getFullName(userId)),
				new ByteArrayInputStream(content.getBytes()));

		// Keeps at most one state document per user per case: it is created on the first save and
		// has its content replaced on later saves, with properties left as they are.
		if (doc == null) 
		{
			CEUtil.createDocument("Document", properties, files, folder);
		} 
		else{
			CEUtil.updateDocument(doc, null, files);
		} 

		ASALogger.exiting(logger, "CasePackageResourceImpl", "saveTempCasePackageFile");

		return ResponseConstants.OK;
	}

	@Override
	public Response deleteTempCasePackageFile(String caseId, String userId,
			UriInfo uriInfo) throws Exception{
		ASALogger.entering(
				logger,
				"CasePackageResourceImpl",
				"deleteTempCasePackageFile",
				new Object[] { "caseId", caseId, "userId", userId});

		Folder folder = CEUtil.fetchFolderByGUID(caseId);
		Document doc = CEUtil.findDocumentByName(folder, getFullName(userId));
		
		logger.info("doc = " + doc);

		// A missing document is a no-op, and the call still returns OK.
		if (doc != null) {
			CEUtil.deleteDocument(doc);
		}

		ASALogger.exiting(logger, "CasePackageResourceImpl", "deleteTempCasePackageFile");

		return ResponseConstants.OK;
	}

	/**
	 * For user "u1" the name is "temp case package_u1", which is the key that the temp get, save
	 * and delete methods use to find the same document.
	 */
	private String getFullName(String userId) {
		return "temp case package" + "_" + userId;
	}

	/**
	 * Loads the handler class without running its static initializers. asSubclass throws
	 * ClassCastException for a class that is not a CasePackageWizard, and newInstance needs an
	 * accessible no-argument constructor. Each step gets a new instance, so wizards share no
	 * state.
	 */
	private CasePackageWizard createWizard(String handler) throws Exception {
		Class<? extends CasePackageWizard> wizardClass = Class.forName(
				handler, false, getClass().getClassLoader()).asSubclass(
				CasePackageWizard.class);
		return wizardClass.newInstance();
	}

	private void generateZipCasePackage(File zipFile, File pdfFile, JSONArray documents) throws Exception{
		ASALogger.entering(logger, "CasePackageResourceImpl", "generateZipCasePackage",
				new Object[] { "zipFile", zipFile,
						"pdfFile", pdfFile,
						"documents", documents});

		// The CRC32 wrapper only computes a checksum over the bytes written; the zip is written
		// through zos.
		CheckedOutputStream cos = new CheckedOutputStream(
				new FileOutputStream(zipFile), new CRC32());
		ZipOutputStream zos = new ZipOutputStream(cos);

		ZipEntry entry;

		ASALogger.debug(logger, "Adding pdf file to the zip package...");
		//pdf
		HashMap<String, String> filesMap = new HashMap<String, String>();
		// Records the PDF name first, so a case document with the same name is renamed rather than
		// clashing with it.
		filesMap.put(pdfFile.getName(), pdfFile.getName());
		entry = new ZipEntry(pdfFile.getName());
		zos.putNextEntry(entry);

		// One 4096-byte buffer is reused for the PDF and for every document copy.
		int count, bufferSize = 4096;
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(pdfFile));
		byte[] data = new byte[bufferSize];

		while ((count = bis.read(data, 0, bufferSize)) != -1) {
			zos.write(data, 0, count);
		}
		bis.close();
		zos.closeEntry();

		//case created docs
		if (null != documents) {
			Document doc;
			Map<DocumentFileVO, InputStream> contentList;
			for (int i = 0; i < documents.length(); i++) {
				String vsId = documents.getString(i);
				ASALogger.debug(logger, "Adding document to the zip package..." + vsId);
				doc = CEUtil.findDocumentByVsId(vsId);
				contentList = CEUtil.getDocumentContentList(doc);
				for (Map.Entry<DocumentFileVO, InputStream> content : contentList.entrySet()) {
					String origFileName = content.getKey().getRetrieveName();
					InputStream is = content.getValue(); 
					String finalFileName = origFileName;

					// make duplicate file names unique by appending a counter before the extension
					int idx = 1;
					while (filesMap.containsKey(finalFileName)) {
						int extPos = origFileName.lastIndexOf(".");
						if (extPos >= 0) {
							finalFileName = origFileName.substring(0, extPos)
									+ "(" + idx + ")"
									+ origFileName.substring(extPos);
						} else {
							finalFileName = origFileName + "(" + idx + ")";
						}

						idx++;
					}

					// Only the keys are checked when detecting duplicates.
					filesMap.put(finalFileName, origFileName);

					entry = new ZipEntry(finalFileName);
					zos.putNextEntry(entry);

					// The finally closes each content stream even when copying fails partway.
					bis = new BufferedInputStream(is);
					try {
						while ((count = bis.read(data, 0, bufferSize)) != -1) {
							zos.write(data, 0, count);
						}
					} finally {
						bis.close();
					}
					zos.closeEntry();

				} 
			}
		}

		zos.flush();
		// Closing writes the zip's central directory, which must happen before
		// saveCasePackageZipFile opens the file to upload it.
		zos.close();

		ASALogger.exiting(logger, "CasePackageResourceImpl", "generateZipCasePackage");
	}
}
