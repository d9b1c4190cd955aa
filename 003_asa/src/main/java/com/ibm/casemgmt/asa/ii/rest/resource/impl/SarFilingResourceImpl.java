/*
 * Stores a case's filing data in the content repository and turns a list of cases into one
 * fixed-width batch file. saveSarData keeps the data as SarData.json, adding SarData.xml on
 * commit, and getSarInfo reports draft, committed or new depending on which of the two exist.
 * generateSarBatch hands the case ids to generateBatch, which finds the overall activity date
 * range and then runs processXML for each case; processXML fills a String array indexed by SARDATA
 * ordinal, and WriteFinCEN writes that array in enum order. exportSarBatch must follow, from the
 * same user and with the returned id, because the file sits in a per-user temporary folder and is
 * deleted once read.
 */
package com.ibm.casemgmt.asa.ii.rest.resource.impl;

import com.filenet.api.core.Document;
import com.filenet.api.core.Folder;
import com.ibm.casemgmt.asa.ce.util.CEUtil;
import com.ibm.casemgmt.asa.ce.util.DocumentFileVO;
import com.ibm.casemgmt.asa.ii.rest.resource.SarFilingResource;
import com.ibm.casemgmt.asa.util.ASALogger;
import com.ibm.casemgmt.asa.util.FuncUtil;
import com.ibm.casemgmt.asa.util.JsonUtil;
import com.ibm.casemgmt.asa.util.ResponseConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.core.UriInfo;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * SarFilingResource
 * 
 * Resource implementation for saving SAR data and exporting SAR batch files
 *
 */
public class SarFilingResourceImpl implements SarFilingResource
{
	 private static Logger logger = Logger.getLogger (SarFilingResourceImpl.class);
	 
	 /**
	  * Resolved once when the class loads. Every batch file goes into a per-user folder beneath
	  * this directory, and getSARBatchFileName builds that path.
	  */
	 private static final String TMP_DIR = FuncUtil.getTempDirectoryPath();

	 /**
	  * Injected by the JAX-RS runtime for each request. getSARBatchFileName takes the caller's
	  * principal name from it, so a generated batch can only be found again by a request from the
	  * same principal.
	  */
	 @Context
	private SecurityContext securityContext;

	 
	 public static final String NEW_LINE = "\n";
	 
	 /**
	  * A batch file is named with this prefix followed by the batch id, so id 123 maps to a file
	  * called SAR123 inside the caller's folder.
	  */
	 private static final String SAR_BATCH_FILENAME_PREFIX = "SAR"; 

	 /**
	  * Shared by every parse in this class. loadXMLFromString, loadXMLSectionDoc and the
	  * transmitter read in processXML each take a new DocumentBuilder from it, so the feature set
	  * in the static block below applies to all of them.
	  */
	 private static DocumentBuilderFactory documentBuilderFactory = null;

		static {
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// Refusing any DOCTYPE declaration means a parsed document cannot declare entities of
			// its own. If the parser does not support this feature, the Throwable is caught and
			// logged, class loading still completes, and the factory keeps its default settings.
			try {
				documentBuilderFactory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (Throwable t) {
				logger.error("The DocumentBuilder factory cannot disable the DOCTYPE parsing declaration.  The server may be vulnerable to XXE attacks", t);
			}
		}

	 
    // SAR data 
    public enum SARDATA 
    {
        // Type 1A Record - Transmitter data 
        _1A_RECORD_TYPE                                                 ( "1A",    2, "System",               "Record"),
        /**
         * Each constant is one fixed-width column of the output, and the declaration order is the
         * output order, because processXML and WriteFinCEN both walk values() from first to last.
         * The arguments are the record code that groups columns into one line, the width, the XML
         * step section the value is read from, and the element name inside that section.
         */
        _1A_NAME                                                        ( "1A",  150, "Transmitter",          "Name"),
        _1A_ADDRESS                                                     ( "1A",  100, "Transmitter",          "Address"),
        _1A_CITY                                                        ( "1A",   50, "Transmitter",          "City"),
        _1A_STATE                                                       ( "1A",    3, "Transmitter",          "State"),
        _1A_ZIP                                                         ( "1A",    9, "Transmitter",          "ZIP"),
        _1A_COUNTRY                                                     ( "1A",    2, "Transmitter",          "Country"),
        _1A_PHONE_NUMBER                                                ( "1A",   16, "Transmitter",          "PhoneNumber"),
        _1A_CONTACT_NAME                                                ( "1A",  150, "Transmitter",          "ContactName"),
        _1A_TIN                                                         ( "1A",   25, "Transmitter",          "TIN"),
        _1A_BEGINNING_DATE                                              ( "1A",    8, "Transmitter",          "BeginningDate"),
        _1A_ENDING_DATE                                                 ( "1A",    8, "Transmitter",          "EndingDate"),
        _1A_TCC                                                         ( "1A",    8, "Transmitter",          "TCC"),
        /**
         * The keyword Filler makes WriteFinCEN write these 3 columns as blanks whatever the
         * transmitter file holds, and the 4-wide format indicator below is handled the same way.
         */
        _1A_BSN                                                         ( "1A",    3, "System",               "Filler"),
        /**
         * The 1A widths add up to 1200: 2 for the record id, 532 for the named transmitter fields,
         * this 652 filler, then 4 and 10. Every record in this list has a written width of 1200
         * characters.
         */
        _1A_FILLER_652                                                  ( "1A",  652, "System",               "Filler"),
        _1A_FORMAT_INDICATOR                                            ( "1A",    4, "System",               "Filler"),
        /**
         * Written from the transmitter file's UserField element when that element has text. The
         * user field of every other record is always written as blanks.
         */
        _1A_USER_FIELD                                                  ( "1A",   10, "System",               "UserField"),

        // Type 2A Record - Financial Institution data 
        _2A_RECORD_TYPE                                                 ( "2A",    2, "System",               "Record"),
        /**
         * 2A columns are read from the StepOne section. Several of them hold display text that
         * WriteFinCEN turns into a one-letter code, such as the regulator, the TIN type and the
         * institution type.
         */
        _2A_78_PRIMARY_FEDERAL_REGULATOR                                ( "2A",    2, "StepOne",              "primaryFederalRegulator"),
        _2A_79_FILER_NAME                                               ( "2A",  150, "StepOne",              "filerName"),
        _2A_80_TIN                                                      ( "2A",   25, "StepOne",              "tin"),
        _2A_81_TIN_TYPE                                                 ( "2A",    1, "StepOne",              "tinType"),
        _2A_82_TYPE_OF_FINANCIAL_INSTITUTION                            ( "2A",    1, "StepOne",              "financialInstitutionType"),
        _2A_82_TYPE_OF_FINANCIAL_INSTITUTION_OTHER                      ( "2A",   50, "StepOne",              "othersFinancialInstType"),
        _2A_83_TYPE_OF_SECURITIES_AND_FUTURES_INSTITUTION               ( "2A",   13, "StepOne",              "typeOfSecuritiesFutures"),
        /**
         * The keyword Skip means processXML never reads this column by itself. It is filled only
         * while the type column above is built, and only when the other option is present.
         */
        _2A_83_TYPE_OF_SECURITIES_AND_FUTURES_INSTITUTION_OTHER         ( "2A",   50, "StepOne",              "Skip"),
        _2A_84_FINANCIAL_INSTITUTION_ID_TYPE                            ( "2A",    1, "StepOne",              "financialInstId"),
        _2A_84_FINANCIAL_INSTITUTION_ID_NUMBER                          ( "2A",   20, "StepOne",              "financialInstNumber"),
        _2A_85_ADDRESS                                                  ( "2A",  100, "StepOne",              "address"),
        _2A_86_CITY                                                     ( "2A",   50, "StepOne",              "city"),
        _2A_87_STATE                                                    ( "2A",    3, "StepOne",              "state"),
        _2A_88_ZIP                                                      ( "2A",    9, "StepOne",              "zip"),
        _2A_89_COUNTRY                                                  ( "2A",    2, "StepOne",              "country"),
        _2A_90_ALTERNATE_NAME                                           ( "2A",  150, "StepOne",              "alternateName"),
        /**
         * The named 2A columns take 627 characters, so 2 + 627 + 561 + 10 = 1200.
         */
        _2A_FILLER_561                                                  ( "2A",  561, "System",               "Filler"),
        _2A_USER_FIELD                                                  ( "2A",   10, "System",               "UserField"),

        // Type 2B Record - Financial Institution data 
        _2B_RECORD_TYPE                                                 ( "2B",    2, "System",               "Record"),
        /**
         * The empty keyword marks a code that is not read from the case XML. processXML looks it
         * up after its main loop, in the transmitter file's FinancialInstitutionCodeList, using a
         * key built from the 2B address and ZIP.
         */
        _2B_FINANCIAL_INSTITUTION_LOCATION_CODE                         ( "2B",   10, "StepTwo",              ""),
        _2B_47_TYPE_OF_FINANCIAL_INSTITUTION                            ( "2B",    1, "StepTwo",              "financialInstitutionType"),
        _2B_47_TYPE_OF_FINANCIAL_INSTITUTION_OTHER                      ( "2B",   50, "StepTwo",              "othersFinancialInst"),
        _2B_48_PRIMARY_FEDERAL_REGULATOR                                ( "2B",    2, "StepTwo",              "primaryFederalRegulator"),
        _2B_49_TYPE_OF_GAMING_INSTITUTION                               ( "2B",    1, "StepTwo",              "gamingInstitution"),
        /**
         * This filler sits between the gaming type and its other text, so it is written as 3
         * blanks at that point of the 2B line.
         */
        _2B_FILLER_3                                                    ( "2B",    3, "System",               "Filler"),
        _2B_49_TYPE_OF_GAMING_INSTITUTION_OTHER                         ( "2B",   50, "StepTwo",              "Skip"),
        _2B_50_TYPE_OF_SECURITIES_AND_FUTURES_INSTITUTION               ( "2B",   10, "StepTwo",              "typeOfSecuritiesFutures"),
        /**
         * This column has a real keyword, not Skip. processXML fills it while building the type
         * code when the other option is present; otherwise it is read as a plain element later in
         * the loop.
         */
        _2B_50_TYPE_OF_SECURITIES_AND_FUTURES_INSTITUTION_OTHER         ( "2B",   50, "StepTwo",              "typeOfSecuritiesFuturesOther"),
        _2B_51_FINANCIAL_INSTITUTION_IDENTIFICATION_TYPE                ( "2B",    1, "StepTwo",              "financialInstId"),
        _2B_51_FINANCIAL_INSTITUTION_IDENTIFICATION_NUMBER              ( "2B",   20, "StepTwo",              "financialInstNumber"),
        _2B_52_FINANCIAL_INSTITUTION_ROLE_IN_TRANSACTION                ( "2B",    1, "StepTwo",              "financialInstitution"),
        _2B_53_LEGAL_NAME_OF_FINANCIAL_INSTITUTION                      ( "2B",  150, "StepTwo",              "legalNameOfFinancialInstituion"),
        /**
         * Holds the raw check value. WriteFinCEN writes X when the value is true and a blank
         * otherwise.
         */
        _2B_53_LEGAL_NAME_OF_FINANCIAL_INSTITUTION_UNKNOWN              ( "2B",    1, "StepTwo",              "legalNameOfFinancialInstituionCheck"),
        _2B_54_ALTERNATE_NAME                                           ( "2B",  150, "StepTwo",              "alterName"),
        _2B_55_TIN                                                      ( "2B",   25, "StepTwo",              "tIN"),
        /**
         * A System column with the keyword Skip, so it is never read. WriteFinCEN sets it to X
         * while writing the TIN above when the TIN is the word unknown; this works only because
         * this constant follows the TIN in the list. The address, city, ZIP and country unknown
         * flags below follow the same pattern.
         */
        _2B_55_TIN_UNKNOWN                                              ( "2B",    1, "System",               "Skip"),
        _2B_56_TIN_TYPE                                                 ( "2B",    1, "StepTwo",              "tinType"),
        _2B_57_ADDRESS                                                  ( "2B",  100, "StepTwo",              "address"),
        _2B_57_ADDRESS_UNKNOWN                                          ( "2B",    1, "System",               "Skip"),
        _2B_58_CITY                                                     ( "2B",   50, "StepTwo",              "city"),
        _2B_58_CITY_UNKNOWN                                             ( "2B",    1, "System",               "Skip"),
        _2B_59_STATE                                                    ( "2B",    3, "StepTwo",              "state"),
        _2B_60_ZIP                                                      ( "2B",    9, "StepTwo",              "zipPostalCode"),
        _2B_60_ZIP_UNKNOWN                                              ( "2B",    1, "System",               "Skip"),
        _2B_61_COUNTRY                                                  ( "2B",    2, "StepTwo",              "country"),
        _2B_61_COUNTRY_UNKNOWN                                          ( "2B",    1, "System",               "Skip"),
        _2B_62_INTERNAL_CONTROL_FILE_NUMBER                             ( "2B",   20, "StepTwo",              "interControlFileNumber"),
        /**
         * Numeric text of up to 15 characters is written right-aligned with leading zeros; see
         * WriteFinCEN.
         */
        _2B_63_LOSS_TO_FINANCIAL_INSTITUTION                            ( "2B",   15, "StepTwo",              "lossToFinancialInstitution"),
        /**
         * True here removes the whole 2C record for this case, and in the 2B line it is written as
         * X.
         */
        _2B_65_NO_BRANCH_ACTIVITY                                       ( "2B",    1, "StepTwo",              "noBranchActivity"),
        _2B_FILLER_457                                                  ( "2B",  457, "System",               "Filler"),
        _2B_USER_FIELD                                                  ( "2B",   10, "System",               "UserField"),

        // Type 2C Record - Branch/Office data 
        _2C_RECORD_TYPE                                                 ( "2C",    2, "System",               "Record"),
        /**
         * Filled in the same way as the 2B location code, after processXML's main loop, using a
         * key built from the branch address and ZIP.
         */
        _2C_BRANCH_OR_OFFICE_LOCATION_CODE                              ( "2C",   10, "StepTwo",              ""),
        _2C_64_BRANCH_ROLE_IN_TRANSACTION                               ( "2C",    1, "StepTwo",              "branchLocation"),
        _2C_65_BRANCH_OR_OFFICE_ADDRESS                                 ( "2C",  100, "StepTwo",              "addressOfBranchOrActivity"),
        _2C_67_BRANCH_OR_OFFICE_CITY                                    ( "2C",   50, "StepTwo",              "cityBranch"),
        _2C_68_BRANCH_OR_OFFICE_STATE                                   ( "2C",    3, "StepTwo",              "stateBranch"),
        _2C_69_BRANCH_OR_OFFICE_ZIP                                     ( "2C",    9, "StepTwo",              "zipPostalCodeBranch"),
        _2C_70_BRANCH_OR_OFFICE_COUNTRY                                 ( "2C",    2, "StepTwo",              "countryBranch"),
        /**
         * Output follows this list and not the item numbers, so the RSSD number is written after
         * the branch country. The 2C columns total 197, plus 993 filler and 10 user field, which
         * gives 1200.
         */
        _2C_66_BRANCH_OR_OFFICE_RSSD_NUMBER                             ( "2C",   20, "StepTwo",              "rssdNumber"),
        _2C_FILLER_993                                                  ( "2C",  993, "System",               "Filler"),
        _2C_USER_FIELD                                                  ( "2C",   10, "System",               "UserField"),

        // Type 3A Record - Suspicious Activity data 
        _3A_RECORD_TYPE                                                 ( "3A",    2, "System",               "Record"),
        /**
         * processXML sets the sequence numbers of 3A through 5A together from the case's position
         * when it reaches this entry.
         */
        _3A_TRANSACTION_SEQUENCE_NUMBER                                 ( "3A",    5, "System",               "SequenceNumber"),
        /**
         * Always written as a single blank.
         */
        _3A_ATTACHMENT_INDICATOR                                        ( "3A",    1, "System",               "AttachmentIndicator"),
        _3A_01_TYPE_OF_FILING_INITIAL                                   ( "3A",    1, "Home",                 "initialReport"),
        /**
         * The initial and corrected flags share the one written column of the initial field;
         * WriteFinCEN writes nothing for this column.
         */
        _3A_01_TYPE_OF_FILING_CORRECT                                   ( "3A",    1, "Home",                 "correctReport"),
        _3A_01_CONTINUING_ACITIVITY_REPORT                              ( "3A",    1, "Home",                 "continuingReport"),
        _3A_01_JOINT_REPORT                                             ( "3A",    1, "Home",                 "jointReport"),
        /**
         * Numeric text is checked with Long.parseLong in WriteFinCEN, and a value that does not
         * parse fails the batch.
         */
        _3A_01_PRIOR_REPORT_DOCUMENT_CONTROL_NUMBER                     ( "3A",   14, "Home",                 "bsaIdentifierInput"),
        _3A_26_AMOUNT_INVOLVED_IN_THIS_REPORT                           ( "3A",   15, "StepFour",             "amountInvolved"),
        /**
         * processXML sets this to A for an unknown amount or to B for no amount involved, and in
         * both cases leaves the amount column above blank.
         */
        _3A_26_AMOUNT_UNKNOWN_OR_NO_AMOUNT_INVOLVED                     ( "3A",    1, "System",               "Skip"),
        _3A_27_DATE_OR_RANGE_OF_SUSPICIOUS_ACTIVITY_FROM                ( "3A",    8, "StepFour",             "fromDate"),
        _3A_27_DATE_OR_RANGE_OF_SUSPICIOUS_ACTIVITY_TO                  ( "3A",    8, "StepFour",             "toDate"),
        _3A_28_CUMULATIVE_AMOUNT                                        ( "3A",   15, "StepFour",             "cumulativeAmount"),
        /**
         * Each category column holds one letter for each option present, followed by Z for other.
         * Its width equals the number of possible letters, so for structuring the letters A to F
         * plus Z fill exactly 7.
         */
        _3A_29_STRUCTURING                                              ( "3A",    7, "StepFour",             "structuring"),
        /**
         * The companion _OTHER columns receive the free text of the other option, up to 50
         * characters.
         */
        _3A_29_STRUCTURING_OTHER                                        ( "3A",   50, "StepFour",             "Skip"),
        _3A_30_TERRORIST_FINANCING                                      ( "3A",    2, "StepFour",             "terroristFinancing"),
        _3A_30_TERRORIST_FINANCING_OTHER                                ( "3A",   50, "StepFour",             "Skip"),
        _3A_31_FRAUD                                                    ( "3A",   11, "StepFour",             "fraud"),
        _3A_31_FRAUD_OTHER                                              ( "3A",   50, "StepFour",             "Skip"),
        _3A_32_CASINOS                                                  ( "3A",    5, "StepFour",             "casinos"),
        _3A_32_CASINOS_OTHER                                            ( "3A",   50, "StepFour",             "Skip"),
        _3A_33_MONEY_LAUNDERING                                         ( "3A",   13, "StepFour",             "moneyLaundering"),
        _3A_33_MONEY_LAUNDERING_OTHER                                   ( "3A",   50, "StepFour",             "Skip"),
        _3A_34_IDENTIFICATION_DOCUMENTATION                             ( "3A",    6, "StepFour",             "identification"),
        _3A_34_IDENTIFICATION_DOCUMENTATION_OTHER                       ( "3A",   50, "StepFour",             "Skip"),
        _3A_35_OTHER_SUSPICIOUS_ACTIVITIES                              ( "3A",   19, "StepFour",             "otherSuspiciousActivities"),
        _3A_35_OTHER_SUSPICIOUS_ACTIVITIES_OTHER                        ( "3A",   50, "StepFour",             "Skip"),
        _3A_36_INSURANCE                                                ( "3A",    7, "StepFour",             "insurance"),
        _3A_36_INSURANCE_OTHER                                          ( "3A",   50, "StepFour",             "Skip"),
        _3A_37_SECURITIES_FUTURES_OPTIONS                               ( "3A",    5, "StepFour",             "securityFuturesOptions"),
        _3A_37_SECURITIES_FUTURES_OPTIONS_OTHER                         ( "3A",   50, "StepFour",             "Skip"),
        _3A_38_MORTGAGE_FRAUD                                           ( "3A",    5, "StepFour",             "mortgageFraud"),
        _3A_38_MORTGAGE_FRAUD_OTHER                                     ( "3A",   50, "StepFour",             "Skip"),
        _3A_39_PRODUCT_TYPES_INVOLVED                                   ( "3A",   20, "StepFour",             "productTypesInvolved"),
        _3A_39_PRODUCT_TYPES_INVOLVED_OTHER                             ( "3A",   50, "StepFour",             "Skip"),
        _3A_40_INSTRMENT_TYPES_PAYMENT_MECHANISMS_INVOLVED              ( "3A",   10, "StepFour",             "instrumentTypesInvolved"),
        _3A_40_INSTRMENT_TYPES_PAYMENT_MECHANISMS_INVOLVED_OTHER        ( "3A",   50, "StepFour",             "Skip"),
        /**
         * Items 92 to 98 are read from StepOne even though they belong to the 3A line.
         */
        _3A_92_LE_CONTACT_AGENCY                                        ( "3A",  150, "StepOne",              "leContactAgency"),
        _3A_93_LE_CONTACT_NAME                                          ( "3A",  150, "StepOne",              "leContactName"),
        _3A_94_LE_CONTACT_PHONE_NUMBER                                  ( "3A",   16, "StepOne",              "leContactPhNumber"),
        _3A_94_LE_CONTACT_PHONE_EXTENSION                               ( "3A",    6, "StepOne",              "leContactPhNumberExt"),
        _3A_95_LE_CONTACT_DATE                                          ( "3A",    8, "StepOne",              "leContactDate"),
        _3A_96_FILING_INSTITUTION_CONTACT_OFFICE                        ( "3A",   10, "StepOne",              "filingInstContOffice"),
        _3A_97_FILING_INSTITUTION_PHONE_NUMBER                          ( "3A",   16, "StepOne",              "filingInstContPh"),
        _3A_97_FILING_INSTITUTION_PHONE_EXTENSION                       ( "3A",    6, "StepOne",              "filingInstContPhExt"),
        _3A_98_DATE_FILED                                               ( "3A",    8, "StepOne",              "dateFiled"),
        _3A_91_INTERNAL_CONTROL_FILE_NUMBER                             ( "3A",   20, "StepOne",              "internalControl"),
        /**
         * The listed 3A widths add up to 1201, but WriteFinCEN writes nothing for the 1-wide
         * corrected-report column, so the written 3A line is 1200 characters like the others.
         */
        _3A_FILLER_18                                                   ( "3A",   18, "System",               "Filler"),
        _3A_USER_FIELD                                                  ( "3A",   10, "System",               "UserField"),

        // Type 3B Record - Commodity Type data 
        _3B_RECORD_TYPE                                                 ( "3B",    2, "System",               "Record"),
        _3B_TRANSACTION_SEQUENCE_NUMBER                                 ( "3B",    5, "System",               "SequenceNumber"),
        /**
         * A 3B line is written only when this text is not empty. The 3C to 3F records follow the
         * same rule, each based on its single data column.
         */
        _3B_41_COMMODITY_TYPE                                           ( "3B",   50, "StepFour",             "commodityType"),
        _3B_FILLER_1133                                                 ( "3B", 1133, "System",               "Filler"),
        _3B_USER_FIELD                                                  ( "3B",   10, "System",               "UserField"),

        // Type 3C Record - Product Type data 
        _3C_RECORD_TYPE                                                 ( "3C",    2, "System",               "Record"),
        _3C_TRANSACTION_SEQUENCE_NUMBER                                 ( "3C",    5, "System",               "SequenceNumber"),
        _3C_42_PRODUCT_INSTRUMENT_DESCRIPTION                           ( "3C",   50, "StepFour",             "productDescription"),
        _3C_FILLER_1133                                                 ( "3C", 1133, "System",               "Filler"),
        _3C_USER_FIELD                                                  ( "3C",   10, "System",               "UserField"),

        // Type 3D Record - Market Traded data 
        _3D_RECORD_TYPE                                                 ( "3D",    2, "System",               "Record"),
        _3D_TRANSACTION_SEQUENCE_NUMBER                                 ( "3D",    5, "System",               "SequenceNumber"),
        _3D_43_MARKET_WHERE_TRADED                                      ( "3D",    5, "StepFour",             "marketTraded"),
        _3D_FILLER_1178                                                 ( "3D", 1178, "System",               "Filler"),
        _3D_USER_FIELD                                                  ( "3D",   10, "System",               "UserField"),

        // Type 3E Record - IP Address data 
        _3E_RECORD_TYPE                                                 ( "3E",    2, "System",               "Record"),
        _3E_TRANSACTION_SEQUENCE_NUMBER                                 ( "3E",    5, "System",               "SequenceNumber"),
        _3E_44_IP_ADDRESS                                               ( "3E",   39, "StepFour",             "ipAddress"),
        _3E_FILLER_1144                                                 ( "3E", 1144, "System",               "Filler"),
        _3E_USER_FIELD                                                  ( "3E",   10, "System",               "UserField"),

        // Type 3F Record - CUSIP Number data 
        _3F_RECORD_TYPE                                                 ( "3F",    2, "System",               "Record"),
        _3F_TRANSACTION_SEQUENCE_NUMBER                                 ( "3F",    5, "System",               "SequenceNumber"),
        _3F_44_CUSIP_NUMBER                                             ( "3F",   12, "StepFour",             "cusipNumber"),
        _3F_FILLER_1171                                                 ( "3F", 1171, "System",               "Filler"),
        _3F_USER_FIELD                                                  ( "3F",   10, "System",               "UserField"),


        // Type 4A Record - Subject data 
        _4A_RECORD_TYPE                                                 ( "4A",    2, "System",               "Record"),
        _4A_TRANSACTION_SEQUENCE_NUMBER                                 ( "4A",    5, "System",               "SequenceNumber"),
        /**
         * Subject columns come from StepThree. Their check fields hold the text true or false, and
         * WriteFinCEN turns them into single letters.
         */
        _4A_02A_IF_ENTITY                                               ( "4A",    1, "StepThree",            "ifEntity"),
        _4A_02B_IF_ALL_CRITICAL_SUBJECT_INFORMATION_IS_UNAVAILABLE      ( "4A",    1, "StepThree",            "ifAllCritical"),
        _4A_03_INDIVIDUALS_LAST_NAME_OR_ENTITYS_LEGAL_NAME              ( "4A",  150, "StepThree",            "individualLegalName"),
        _4A_03_INDIVIDUALS_LAST_NAME_OR_ENTITYS_LEGAL_NAME_UNKNOWN      ( "4A",    1, "StepThree",            "unknownIndividualName"),
        _4A_04_FIRST_NAME                                               ( "4A",   35, "StepThree",            "firstName"),
        _4A_04_FIRST_NAME_UNKNOWN                                       ( "4A",    1, "StepThree",            "unknownFirstName"),
        _4A_05_MIDDLE_NAME_OR_INITIAL                                   ( "4A",   35, "StepThree",            "middleName"),
        _4A_05_SUFFIX                                                   ( "4A",   35, "StepThree",            "suffix"),
        _4A_05A_GENDER                                                  ( "4A",    1, "StepThree",            "sexType"),
        _4A_07_OCCUPATION_OR_TYPE_OF_BUSINESS                           ( "4A",   30, "StepThree",            "occupation"),
        /**
         * Stored as display text. WriteFinCEN keeps only the digits inside the last pair of
         * parentheses.
         */
        _4A_07_NAICS_CODE                                               ( "4A",    6, "StepThree",            "naicsCodeType"),
        _4A_13_TIN                                                      ( "4A",   25, "StepThree",            "tin"),
        _4A_14_TIN_UNKNOWN                                              ( "4A",    1, "StepThree",            "unknownTin"),
        _4A_14_TIN_TYPE                                                 ( "4A",    1, "StepThree",            "tinType"),
        _4A_15_FORM_OF_IDENTIFICATION_FOR_SUBJECT_UNKNOWN               ( "4A",    1, "StepThree",            "unknownIdentificationType"),
        _4A_16_DATE_OF_BIRTH                                            ( "4A",    8, "StepThree",            "dob"),
        _4A_16_DATE_OF_BIRTH_UNKNOWN                                    ( "4A",    1, "StepThree",            "unknownDob"),
        _4A_20_CORROBORATIVE_STATEMENT_TO_FILER                         ( "4A",    1, "StepThree",            "corroborativeFilerType"),
        _4A_24_NO_KNOWN_ACCOUNT_INVOLVED                                ( "4A",    1, "StepThree",            "noKnownAccounts"),
        _4A_25_SUBJECT_ROLE_IN_SUSPICIOUS_ACTIVITY                      ( "4A",    1, "StepThree",            "subjectsRoleType"),
        /**
         * The named 4A columns take 336 characters, so 2 + 5 + 336 + 847 + 10 = 1200.
         */
        _4A_FILLER_847                                                  ( "4A",  847, "System",               "Filler"),
        _4A_USER_FIELD                                                  ( "4A",   10, "System",               "UserField"),

        // Type 4B Record - Subject Address data 
        _4B_RECORD_TYPE                                                 ( "4B",    2, "System",               "Record"),
        _4B_TRANSACTION_SEQUENCE_NUMBER                                 ( "4B",    5, "System",               "SequenceNumber"),
        _4B_08_ADDRESS                                                  ( "4B",  100, "StepThree",            "address"),
        /**
         * If all five unknown flags of 4B are true, the whole 4B record is left out.
         */
        _4B_08_ADDRESS_UNKNOWN                                          ( "4B",    1, "StepThree",            "unknownAddress"),
        _4B_09_CITY                                                     ( "4B",   50, "StepThree",            "city"),
        _4B_09_CITY_UNKNOWN                                             ( "4B",    1, "StepThree",            "unknownCity"),
        _4B_10_STATE                                                    ( "4B",    3, "StepThree",            "stateType"),
        _4B_10_STATE_UNKNOWN                                            ( "4B",    1, "StepThree",            "unknownState"),
        _4B_11_ZIP                                                      ( "4B",    9, "StepThree",            "zip"),
        _4B_11_ZIP_UNKNOWN                                              ( "4B",    1, "StepThree",            "unknownZip"),
        _4B_12_COUNTRY                                                  ( "4B",    2, "StepThree",            "countryType"),
        _4B_12_COUNTRY_UNKNOWN                                          ( "4B",    1, "StepThree",            "unknownCountry"),
        /**
         * 2 + 5 + 100 + 1 + 50 + 1 + 3 + 1 + 9 + 1 + 2 + 1 = 176, and 176 + 1014 + 10 = 1200.
         */
        _4B_FILLER_1014                                                 ( "4B", 1014, "System",               "Filler"),
        _4B_USER_FIELD                                                  ( "4B",   10, "System",               "UserField"),

        // Type 4C Record - Form of Identification data 
        _4C_RECORD_TYPE                                                 ( "4C",    2, "System",               "Record"),
        _4C_TRANSACTION_SEQUENCE_NUMBER                                 ( "4C",    5, "System",               "SequenceNumber"),
        /**
         * The 4C record is left out when the subject's identification is marked unknown in 4A, or
         * when all five 4C columns are empty.
         */
        _4C_15_FORM_OF_IDENTIFICATION                                   ( "4C",    1, "StepThree",            "identificatonType"),
        _4C_15_FORM_OF_IDENTIFICATION_NUMBER                            ( "4C",   24, "StepThree",            "number"),
        _4C_15_SUBJECT_IDENTIFICATION_ISSUING_STATE                     ( "4C",    3, "StepThree",            "issueStateType"),
        _4C_15_SUBJECT_IDENTIFICATION_ISSUING_COUNTRY                   ( "4C",    2, "StepThree",            "issueCountryType"),
        _4C_15_SUBJECT_IDENTIFICATION_ISSUING_OTHER                     ( "4C",   50, "StepThree",            "othersIdentificatonType"),
        _4C_FILLER_1103                                                 ( "4C", 1103, "System",               "Filler"),
        _4C_USER_FIELD                                                  ( "4C",   10, "System",               "UserField"),

        // Type 4D Record - Alternate Name data 
        _4D_RECORD_TYPE                                                 ( "4D",    2, "System",               "Record"),
        _4D_TRANSACTION_SEQUENCE_NUMBER                                 ( "4D",    5, "System",               "SequenceNumber"),
        /**
         * The 4D record is written only when an alternate name is present.
         */
        _4D_06_ALTERNATE_NAME                                           ( "4D",  150, "StepThree",            "aka"),
        _4D_FILLER_1033                                                 ( "4D", 1033, "System",               "Filler"),
        _4D_USER_FIELD                                                  ( "4D",   10, "System",               "UserField"),

        // Type 4E Record - Phone Number data 
        _4E_RECORD_TYPE                                                 ( "4E",    2, "System",               "Record"),
        _4E_TRANSACTION_SEQUENCE_NUMBER                                 ( "4E",    5, "System",               "SequenceNumber"),
        _4E_17_PHONE_NUMBER_TYPE                                        ( "4E",    1, "StepThree",            "phoneNoType"),
        /**
         * A 4E line is written only when this number is present. The number is written as stored,
         * without the digit-only filtering that is applied to the 1A phone number.
         */
        _4E_18_PHONE_NUMBER                                             ( "4E",   16, "StepThree",            "phoneNo"),
        _4E_18_PHONE_NUMBER_EXTENSION                                   ( "4E",    6, "StepThree",            "phoneExt"),
        _4E_FILLER_1160                                                 ( "4E", 1160, "System",               "Filler"),
        _4E_USER_FIELD                                                  ( "4E",   10, "System",               "UserField"),

        // Type 4F Record - Email Address data 
        _4F_RECORD_TYPE                                                 ( "4F",    2, "System",               "Record"),
        _4F_TRANSACTION_SEQUENCE_NUMBER                                 ( "4F",    5, "System",               "SequenceNumber"),
        _4F_19_EMAIL_ADDRESS                                            ( "4F",   50, "StepThree",            "email"),
        _4F_FILLER_1133                                                 ( "4F", 1133, "System",               "Filler"),
        _4F_USER_FIELD                                                  ( "4F",   10, "System",               "UserField"),

        // Type 4G Record - Website Address data 
        _4G_RECORD_TYPE                                                 ( "4G",    2, "System",               "Record"),
        _4G_TRANSACTION_SEQUENCE_NUMBER                                 ( "4G",    5, "System",               "SequenceNumber"),
        /**
         * 2 + 5 + 517 + 666 + 10 = 1200.
         */
        _4G_19_WEBSITE_ADDRESS                                          ( "4G",  517, "StepThree",            "website"),
        _4G_FILLER_666                                                  ( "4G",  666, "System",               "Filler"),
        _4G_USER_FIELD                                                  ( "4G",   10, "System",               "UserField"),
        
        // Type 4H Record - Subject Relationship data 
        _4H_RECORD_TYPE                                                 ( "4H",    2, "System",               "Record"),
        _4H_TRANSACTION_SEQUENCE_NUMBER                                 ( "4H",    5, "System",               "SequenceNumber"),
        _4H_21_INSTITUTION_TIN                                          ( "4H",   25, "StepThree",            "institutionTIN"),
        /**
         * processXML fills this from the relationship options present, B to L and then Z, which is
         * 12 letters at most. An empty value removes the 4H record.
         */
        _4H_21_RELATIONSHIP_OF_THE_SUBJECT_TO_AN_INSTITUTION            ( "4H",   12, "StepThree",            "relationship"),
        _4H_21_RELATIONSHIP_OF_THE_SUBJECT_TO_AN_INSTITUTION_OTHER      ( "4H",   50, "StepThree",            "Skip"),
        _4H_22_STATUS_OF_SUBJECT_RELATIONSHIP_TO_INSTITUTION            ( "4H",    1, "StepThree",            "statusOfRelation"),
        _4H_23_ACTION_DATE                                              ( "4H",    8, "StepThree",            "actionDate"),
        _4H_FILLER_1087                                                 ( "4H", 1087, "System",               "Filler"),
        _4H_USER_FIELD                                                  ( "4H",   10, "System",               "UserField"),
    
        // Type 4I Record - Subject Account data 
        _4I_RECORD_TYPE                                                 ( "4I",    2, "System",               "Record"),
        _4I_TRANSACTION_SEQUENCE_NUMBER                                 ( "4I",    5, "System",               "SequenceNumber"),
        /**
         * The 4I record is dropped when 4A says no account is known, or when both the institution
         * TIN and the account number are empty.
         */
        _4I_24_NON_US_FINANCIAL_INSTITUTION                             ( "4I",    1, "StepThree",            "nonUsIntitution"),
        _4I_24_FINANCIAL_INSTITUTION_TIN                                ( "4I",   25, "StepThree",            "institutionTin"),
        _4I_24_ACCOUNT_NUMBER_RELATED_TO_SUBJECT                        ( "4I",   40, "StepThree",            "accountNumber"),
        _4I_24_ACCOUNT_CLOSED                                           ( "4I",    1, "StepThree",            "accountClosed"),
        _4I_FILLER_1116                                                 ( "4I", 1116, "System",               "Filler"),
        _4I_USER_FIELD                                                  ( "4I",   10, "System",               "UserField"),

        // Type 5A Record - Narrative data 
        _5A_RECORD_TYPE                                                 ( "5A",    2, "System",               "Record"),
        _5A_TRANSACTION_SEQUENCE_NUMBER                                 ( "5A",    5, "System",               "SequenceNumber"),
        /**
         * A narrative longer than 850 characters is cut to 850 by writeFile.
         */
        _5A_SUSPICIOUS_ACTIVITY_NARRATIVE                               ( "5A",  850, "Narrative",            "narativeInput"),
        _5A_FILLER_333                                                  ( "5A",  333, "System",               "Filler"),
        _5A_USER_FIELD                                                  ( "5A",   10, "System",               "UserField"),

        // Type 9A Record - Combined Count data 
        _9A_RECORD_TYPE                                                 ( "9A",    2, "System",               "Record"),
        /**
         * Each 9A and 9B count is always 1, so every case writes its own 9A and 9B lines.
         */
        _9A_SUSPICIOUS_ACTIVITY_COUNT_3A                                ( "9A",    7, "System",               "9ACount3A"),
        _9A_SUSPICIOUS_ACTIVITY_COUNT_4A                                ( "9A",    7, "System",               "9ACount4A"),
        _9A_SUSPICIOUS_ACTIVITY_COUNT_5A                                ( "9A",    7, "System",               "9ACount5A"),
        _9A_SUSPICIOUS_ACTIVITY_COUNT_2C                                ( "9A",    7, "System",               "9ACount2C"),
        _9A_FILLER_1160                                                 ( "9A", 1160, "System",               "Filler"),
        _9A_USER_FIELD                                                  ( "9A",   10, "System",               "UserField"),

        // Type 9B Record - Combined Count data 
        _9B_RECORD_TYPE                                                 ( "9B",    2, "System",               "Record"),
        _9B_SUSPICIOUS_ACTIVITY_COUNT_2B                                ( "9B",    7, "System",               "9BCount2B"),
        _9B_SUSPICIOUS_ACTIVITY_COUNT_3A                                ( "9B",    7, "System",               "9BCount3A"),
        _9B_SUSPICIOUS_ACTIVITY_COUNT_4A                                ( "9B",    7, "System",               "9ACount4A"),
        _9B_SUSPICIOUS_ACTIVITY_COUNT_5A                                ( "9B",    7, "System",               "9ACount5A"),
        _9B_SUSPICIOUS_ACTIVITY_COUNT_2C                                ( "9B",    7, "System",               "9ACount2C"),
        _9B_FILLER_1153                                                 ( "9B", 1153, "System",               "Filler"),
        _9B_USER_FIELD                                                  ( "9B",   10, "System",               "UserField"),

         // Type 9Z Record - Combined Count data 
        _9Z_RECORD_TYPE                                                 ( "9Z",    2, "System",               "Record"),
        /**
         * Each 9Z count is the number of case ids passed in, and the 9Z line is written only after
         * the last case.
         */
        _9Z_SUSPICIOUS_ACTIVITY_COUNT_2A                                ( "9Z",    7, "System",               "9ZCount2A"),
        _9Z_SUSPICIOUS_ACTIVITY_COUNT_2B                                ( "9Z",    7, "System",               "9ZCount2B"),
        _9Z_SUSPICIOUS_ACTIVITY_COUNT_3A                                ( "9Z",    7, "System",               "9ZCount3A"),
        _9Z_SUSPICIOUS_ACTIVITY_COUNT_4A                                ( "9Z",    7, "System",               "9ACount4A"),
        _9Z_SUSPICIOUS_ACTIVITY_COUNT_5A                                ( "9Z",    7, "System",               "9ACount5A"),
        _9Z_SUSPICIOUS_ACTIVITY_COUNT_2C                                ( "9Z",    7, "System",               "9ACount2C"),
        /**
         * Always written as zero, 0000000.
         */
        _9Z_ATTACHMENT_COUNT                                            ( "9Z",    7, "System",               "AttachmentCount"),
        _9Z_FILLER_1139                                                 ( "9Z", 1139, "System",               "Filler"),
        _9Z_USER_FIELD                                                  ( "9Z",   10, "System",               "UserField");

        /**
         * The record code, such as 2B. It groups columns into one output line and is used to drop
         * whole records.
         */
        private final String record;
        /**
         * The column width. writeFile pads or cuts every value to exactly this many characters.
         */
        private final int length;
        /**
         * The parent step element in the case XML. The value System marks columns that the code
         * computes and never reads from the XML.
         */
        private final String section;
        /**
         * The element name under section. Skip marks columns filled only while their parent column
         * is handled, and an empty keyword marks the location codes that are looked up separately.
         */
        private final String keyword;        
        
        SARDATA( String record, int length, String section, String keyword)
        {
            this.record = record;
            this.length = length;
            this.section = section;
            this.keyword = keyword;
        }

    }

    
	/**
	 * API to save/edit SARDATA into CE
	 * 
	 * @param caseId : String - GUID of Trusted Case Folder
	 * @param content : SARDATA as JSONObject. For example,
	 * { 
	 *   mode: 'commit',
	 *   jsonData: {...},
	 *   isNew:true
	 * }
	 * 
	 * @return
	 * 
	 * Returns HTTP status 200 in case of success. 
	 * 
	 * @throws Exception
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Response saveSarData(String caseId, String content,
			UriInfo uriInfo) throws Exception {

		ASALogger.entering(logger, "SarFilingResourceImpl", "saveSarData",
				new Object[] { "caseId", caseId, "content", content, "uriInfo",
						uriInfo });

		try {
			
			// The body must hold mode, jsonData and isNew. jsonData is taken as text, and that
			// same text is stored and, on commit, converted.
			JSONObject contentJson = new JSONObject(content);
			
			String mode = contentJson.getString("mode");
			
			String jsonData = contentJson.getString("jsonData");
			
			// This flag comes from the client and alone decides between creating a new document
			// and updating the existing one.
			boolean isNew = contentJson.getBoolean("isNew");
			
			Folder folder;

			// Fetch Folder
			folder = CEUtil.fetchFolderByGUID(caseId);

			ASALogger.debug(logger, "\n\n\n ---> ");
			ASALogger.debug(logger, new String[] { "mode", mode, "jsonData", jsonData } );

			// Both create and update use the title SarData, which is the same name that getSarInfo
			// and getSARXMLFromCaseId look up later.
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("DocumentTitle", "SarData");

			Map<DocumentFileVO, InputStream> files = new HashMap<DocumentFileVO, InputStream>();

			// The JSON is stored on every save, so a draft save holds only this one content
			// element. getBytes uses the default charset, and the readers in this class decode
			// with that same default.
			files.put(new DocumentFileVO("text/plain","SarData.json"), new ByteArrayInputStream(jsonData.getBytes()));
			
			// Only commit adds the XML element. Its presence is what getSarInfo reports as
			// committed, and it is the content the batch code reads.
			if (mode.equals("commit")) {

				String xmlData = null;
				
				// The JSON is escaped for XML before conversion, which is why writeFile later
				// decodes &amp;, &lt; and &gt;.
				xmlData = JsonUtil.escapeXML(jsonData);
								
				// JsonUtil converts the escaped JSON text to XML, and the batch code later finds
				// fields in that XML by their element names.
				xmlData = JsonUtil.getXmlFromJson(xmlData);

				files.put(new DocumentFileVO("application/xml","SarData.xml"), new ByteArrayInputStream(xmlData.getBytes()));

			}

			// True always creates a new document in the folder. False updates the content of the
			// document named SarData.
			if (isNew) { // New Document

				ASALogger.debug(logger, "\n\n ---> Creating New SAR Document \n" + files);

				CEUtil.createDocument("Document", properties, files, folder);

			} else { // Edit existing

				Document doc = CEUtil.findDocumentByName(folder, "SarData");							
				
				ASALogger.debug(logger, "\n\n ---> SAR Document \n" + doc);
								
				// If no SarData document exists, an edit saves nothing and the method still
				// returns OK.
				if (doc != null) {
										
					ASALogger.debug(logger, "\n\n ---> Updating SAR Document \n" + files);
					
					// Update document content
					CEUtil.updateDocument(doc, properties, files);
				}
				
			}
			

		} catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace(System.err);
			// The exception is printed and then rethrown unchanged, so OK is returned only when
			// every step above has completed.
			throw e;
		}

		ASALogger
				.exiting(logger, "SarFilingResourceImpl", "saveSarData");

		return ResponseConstants.OK;
	}
	
	/**
	 * API to get the stored SAR data
	 * 
	 * @param caseId : String - GUID of Trusted Case Folder     
	 * 
	 * @return SarData as JSONObject. 
	 * For example,
	 * { 
	 *  state: draft,
	 *  content: {...}
	 * }
	 * 
	 * Returns SarData object in case of success.
	 * 
	 * @throws Exception
	 */
	@Override
	public JSONObject getSarInfo(String caseId, UriInfo uriInfo)
			throws Exception {

		ASALogger.entering(logger,
				"SarFilingResourceImpl", "getSarInfo ---> ",
				new Object[] { "caseId", caseId, "uriInfo", uriInfo });
		// Built up as the response. Its state is draft, committed or new.
		JSONObject jsonObject = new JSONObject();
		

		try {
			
			// Which content elements exist decides the reported state, and their order in the map
			// does not matter.
			boolean xmlAvailable = false;
			boolean jsonAvailable = false;
			
			String sarJson = null;
			
			DocumentFileVO dvo = null;
			
			InputStream contentStream = null;
						
			Folder folder;

			// Fetch Folder
			folder = CEUtil.fetchFolderByGUID(caseId);

			// A missing document leaves both flags false, which gives the state new.
			Document sarDocument = CEUtil.findDocumentByName(folder, "SarData");
						
			if (sarDocument != null) {

				Map<DocumentFileVO, InputStream> contentMap = CEUtil.getDocumentContentList(sarDocument);
				
				if (!contentMap.isEmpty()) {
					Iterator<DocumentFileVO> iterator = contentMap.keySet().iterator();
					// Each content element is matched by its retrieval name. Only SarData.json is
					// read; SarData.xml is only noted as present.
					while(iterator.hasNext()){
						dvo = iterator.next();
						contentStream = contentMap.get(dvo);
						ASALogger.debug(logger, "\n\n\n Doc Name --> \n" + dvo.getRetrieveName());
						if (dvo.getRetrieveName().equals("SarData.json")) {
							
							jsonAvailable = true;
							
						    InputStreamReader is = new InputStreamReader(contentStream);
						    StringBuilder sb=new StringBuilder();
						    BufferedReader br = new BufferedReader(is);
						    String read;

						    // Lines are appended without their line breaks, so the stored JSON
						    // text is rebuilt as one line before it is parsed.
						    while((read = br.readLine()) != null) {
						        sb.append(read);
						    }
						    sarJson = sb.toString();
						    ASALogger.debug(logger, "SAR JSON --> \n" + sarJson); 

						} else if (dvo.getRetrieveName().equals("SarData.xml")) {
							
							xmlAvailable = true;
							
						}
					}
				}
			} 

			// JSON without XML means the data was saved without commit.
			if (jsonAvailable && xmlAvailable == false)
			{
				jsonObject.put("state", "draft");
				
				jsonObject.put("content", new JSONObject(sarJson));
			}
			else if (jsonAvailable && xmlAvailable)
			{
				// Both elements present means the data was saved with mode commit.
				jsonObject.put("state", "committed");
				
				jsonObject.put("content", new JSONObject(sarJson));
			}
			else
			{
				// Reached when there is no document, when the document has no content, or when it
				// holds XML without JSON.
				jsonObject.put("state", "new");
			}
			
			
		} catch (Exception e) {
			jsonObject.put("state", "error");
			e.printStackTrace();
			e.printStackTrace(System.err);
			throw e;
		}
		ASALogger.debug(logger, "return JSON --> \n" + jsonObject.toString());

		ASALogger
				.exiting(logger, "SarFilingResourceImpl", "getSarInfo");

		return jsonObject;
	}


	/**
	 * API to generate SAR batch file
	 * 
	 * @param content : JSON array of Trusted Case Folder GUIDs
	 * 
	 * @return JSONObject holding the id of the generated batch
	 * 
	 * @throws Exception
	 */
	@Override
	@SuppressWarnings({ "unchecked", "resource" })
	public JSONObject generateSarBatch(String content, UriInfo uriInfo) throws Exception {

		ASALogger.entering(logger, "SarFilingResourceImpl", "exportSarBatch",
				new Object[] { "content", content, "uriInfo",
						uriInfo });
		
		JSONObject jsonObject = new JSONObject();

		try {

			// The body is a JSON array of case folder ids. A non-string entry fails the cast, and
			// then the request fails.
			JSONArray caseIds = new JSONArray(content);
			
			// An empty array still produces an empty batch file and returns an id.
			String[] idArray = new String[caseIds.length()];
			
			for (int i = 0; i < caseIds.length(); i++) {
			  idArray[i] = (String) caseIds.get(i);
			}
			
			// A case that cannot be written fails the request. An IOException inside generateBatch
			// is only logged, so an id is returned even if the whole file produced no output.
			String uniqueTimestamp = generateBatch(idArray);
						
			// The id is the 17-digit timestamp text, which exportSarBatch later receives as a
			// Long. It begins with the four-digit year, so Long.toString gives back the same
			// digits and therefore the same file name.
			jsonObject.put("id", uniqueTimestamp);		

		} catch (Exception e) {
			ASALogger.error(logger, "An error occurred while processing the request", e);
			throw e;
		}

		ASALogger.debug(logger, "return JSON --> " + jsonObject);

		ASALogger.exiting(logger, "SarFilingResourceImpl", "generateSarBatch");

		return jsonObject;
	}
	

	/**
	 * API to export SAR batch file. The batch file is deleted after it has been read.
	 * 
	 * @param id : SAR batch id
	 * 
	 * @return the content of the batch file
	 */
	@Override
	public StreamingOutput exportSarBatch(Long id, String content, UriInfo uriInfo) {
		
		
		BufferedReader br = null;
		
    	// This is only the starting capacity; the buffer grows as lines are added.
    	StringBuffer buff = new StringBuffer(16834);
    	
    	String line = null;
    	
    	File file = null;
    	
    	try {

    		// Rebuilds the path that generateBatch used: the temporary directory, then the
    		// caller's principal name, then SAR followed by the id.
    		String filePath = getSARBatchFileName(id.toString());
    		file =  new File(filePath);

    		br = new BufferedReader(new FileReader(file));

		    // readLine strips the CRLF that WriteFinCEN writes before each record, and a single \n
		    // is added after every line here, including the last. So exported lines end in \n even
		    // though the file has no break at its end.
		    while ((line = br.readLine()) != null) {
		    	buff.append(line).append("\n");
		    }
		  
    	} catch(Exception e) {
    		// A missing file or any read error is logged here, and the response carries whatever
    		// was read before it, which is empty when the file did not exist.
    		ASALogger.error(logger, "An exception occurred while returning the output file", e);
    	}
    	finally {
    		
    		if (br != null) {
    			try {
    				br.close();
    			}catch(Throwable ignore) {}
    		}
    		
    		// The file is deleted even when reading failed, so each batch can be exported only
    		// once; a second request for the same id returns empty content.
    		if (file != null) {
    			file.delete();
    		}
    	}
   	
    	// The collected text is passed on, not the file, so the deletion above does not affect the
    	// response body.
    	return JsonUtil.outputExportFile( buff.toString() );

	}
	

	/**
	 * API to get XML SARData from CE
	 * 
	 * @param caseId : String - GUID of Trusted Case Folder
	 *           
	 * @return
	 * 
	 * Returns SARData in XML, or null if no XML content is stored. 
	 * 
	 * @throws Exception
	 */
	private String getSARXMLFromCaseId(String caseId) throws Exception 
	{

		try {
			
			Folder folder;

			// Fetch Folder
			folder = CEUtil.fetchFolderByGUID(caseId);

			String sarXML = null;
			
			DocumentFileVO dvo = null;
						
			InputStream contentStream = null;
			
			ASALogger.debug(logger, "\n\n\n ---> ");
			ASALogger.debug(logger, new String[] { "jsonData", caseId } );

			// This is the same SarData document that getSarInfo reads.
			Document sarDocument = CEUtil.findDocumentByName(folder, "SarData");							
			
			if (sarDocument != null) {
				
				Map<DocumentFileVO, InputStream> contentMap = CEUtil.getDocumentContentList(sarDocument);
				
				if (contentMap.isEmpty() == false)
				{
					Iterator<DocumentFileVO> iterator = contentMap.keySet().iterator();
					
					while(iterator.hasNext()){
						dvo = iterator.next();
						contentStream = contentMap.get(dvo);
						ASALogger.debug(logger, "\n\n\n Doc Name --> \n" + dvo.getRetrieveName());
						// Returns at the first SarData.xml element. The result is null when there
						// is no document, no content, or only the JSON from a draft save.
						if (dvo.getRetrieveName().equals("SarData.xml")) {
											    
						    InputStreamReader is = new InputStreamReader(contentStream);
						    StringBuilder sb=new StringBuilder();
						    BufferedReader br = new BufferedReader(is);
						    String read;

						    while((read = br.readLine()) != null) {
						        // Lines are joined without their breaks before the text is parsed.
						        sb.append(read);
						    }
						    sarXML = sb.toString();
						    ASALogger.debug(logger, "SAR JSON --> \n" + sarXML); 
						    return sarXML;

						} 
					}
				} 
			}
			
			// A null result here makes the parse in processDates and in processXML fail for this
			// case.
			return sarXML;
			
		} catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace(System.err);
			throw e;
		}
	}
	

	/**
	 * Loads the XML document from the specified string.
	 * 
	 * @param xml
	 * @return
	 * @throws Exception
	 */
	private org.w3c.dom.Document loadXMLFromString(String xml) throws Exception {
		// Each call takes a new builder from the shared factory, so the DOCTYPE setting applies
		// here too. A null string cannot be wrapped by StringReader and throws.
		DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(xml));
		return builder.parse(is);
	}
	

	// Generate SAR batch file
	private String generateBatch(String[] args) {
    	
    	ASALogger.entering(logger, "SarFilingResourceImpl", "generateBatch",		new Object[] { "args", args });

        int i;
    	// This pattern produces 17 digits. The text serves both as the file name suffix and as the
    	// id returned to the client.
    	String uniqueTimestamp = (new SimpleDateFormat("yyyyMMddhhmmssSSS")).format(new Date());
    	
    	//--------------------------------------------------------------------------
    	// read XML files and concatenate them into the output file
    	//--------------------------------------------------------------------------
        String returnedDates = "";
        String beginningDate = "", endingDate = "";
        try {
            // The first pass reads each case's StepFour dates through processDates. A result
            // exactly 21 characters long is two 10-character dates joined by a comma; any other
            // result, including the empty string from a failed case, leaves that case out of the
            // range.
            for ( i = 0 ; i < args.length; i++) {
                returnedDates = processDates(i, args[i]);
                if (returnedDates.length() == 21) {
                    // parse1 is characters 0 to 9 and parse2 is characters 11 to 20, which skips
                    // the comma at position 10.
                    String parse1 = returnedDates.substring(0, 10);
                    String parse2 = returnedDates.substring(11, 21);
                    // The first case with valid dates seeds both bounds.
                    if (beginningDate.length() == 0) {
                        beginningDate = parse1;
                        endingDate = parse2;
                    } else {
                        // The dates are compared as text. With the year-first layout that
                        // convertDateFormat expects, text order is the same as date order, so the
                        // smallest from-date and the largest to-date are kept.
                        if (parse1.compareTo(beginningDate) < 0) beginningDate = parse1;
                        if (parse2.compareTo(endingDate) > 0 )  endingDate=parse2;
                    }
                }
            }
            // If no case gave usable dates, both values stay empty, convertDateFormat returns
            // empty, and the 1A beginning and ending dates are written as blanks.
            beginningDate = convertDateFormat(beginningDate);
            endingDate = convertDateFormat(endingDate);
            
			// The path is made and the file is opened before any case is written, so the file
			// exists even if no case produces output.
			String fileName = getSARBatchFileName(uniqueTimestamp);
 			BufferedWriter bwFile = createBufferedFile(fileName);
 			ASALogger.debug(logger, "File path --> "+fileName);
            try {
                // The second pass writes the cases in the order given. The index sets the 3A
                // sequence number, means only index 0 writes 1A, and means only the last index
                // writes 9Z.
                for ( i = 0 ; i < args.length; i++) {
                    processXML(i, args.length, args[i], beginningDate, endingDate, bwFile);
                }
            } catch (RuntimeException e) {
            	// A case that cannot be written fails the whole batch, and its partial file is removed.
            	bwFile.close();
            	new File(fileName).delete();
            	throw e;
            }
            // Closing flushes the buffered writer; only after this does the file hold all the
            // output for export.
            bwFile.close();
            
        } catch (IOException e) {
        	ASALogger.error(logger, "An error occurred while processing the SAR batch request", e);
        }

    	ASALogger.exiting(logger, "SarFilingResourceImpl", "generateBatch", new Object[] { "timestamp", uniqueTimestamp });
 
        return uniqueTimestamp;
    }
    
    
    // process the start and end dates
	private String processDates(int sequenceNumber, String caseId) {
		org.w3c.dom.Document docStepFour = null;
    	String returnedDates = "";
    	try {
			//--------------------------------------------------------------------------
			// read XML for SAR data
			//--------------------------------------------------------------------------
			org.w3c.dom.Document docSarData = loadXMLFromString(getSARXMLFromCaseId(caseId));

            // normalize merges adjacent text nodes, so each field's value can be read as a single
            // text node.
            docSarData.getDocumentElement().normalize();

            //--------------------------------------------------------------------------
            // Step 4 - dates
            //--------------------------------------------------------------------------
    		docStepFour = loadXMLSectionDoc("StepFour", docSarData);
    		
            
            // Each value is the inner text of the first element with that name inside the StepFour
            // section.
            String fromDate = loadXMLSectionElement(translateString("fromDate"), docStepFour);
            String toDate = loadXMLSectionElement(translateString("toDate"), docStepFour);
            // Only the first 10 characters of each date are kept. A date shorter than 10 throws,
            // the catch below logs it, and the empty result makes generateBatch leave this case
            // out of the range.
            returnedDates = fromDate.substring(0, 10) + "," + toDate.substring(0, 10);
            
        } catch (Exception e) {
        	// Failures here are logged and never stop the batch; processXML reads the same case
        	// again and decides whether the batch fails.
        	ASALogger.error(logger, "An error occurred while processing the XML string for caseId " + caseId, e);
        }
    	
        return returnedDates;    	
    }
    
    
    // process the individual XMLs
	private void processXML(int sequenceNumber, int maxEntries, String caseId, String beginningDate, String endingDate, BufferedWriter bwFile) {

		// Writes the lines for one case. Case index 0 also writes the 1A header, and the last
		// index (maxEntries - 1) also writes 9Z. Any exception fails the whole batch, since the
		// 9Z counts include every case.
		ASALogger.entering(logger, "SarFilingResourceImpl", "processXML",		new Object[] 
        		{ "sequenceNumber", sequenceNumber, "maxEntries", maxEntries, "caseId", caseId, "beginningDate", beginningDate, "endingDate", endingDate });

        // One slot for each SARDATA constant, indexed by ordinal. It is filled for this case only
        // and handed whole to WriteFinCEN.
        String[] sarData = new String[SARDATA.values().length];
        
        org.w3c.dom.Document docStepOne = null;
        org.w3c.dom.Document docStepTwo = null;
        
        org.w3c.dom.Document docStepThree = null;
        org.w3c.dom.Document docStepFour = null;
        
		try {
			//--------------------------------------------------------------------------
			// initialize fields
			//--------------------------------------------------------------------------
            for (SARDATA s : SARDATA.values()) sarData[s.ordinal()] = "";
			
			//--------------------------------------------------------------------------
			// read XML for Transmitter - for the Type 1A record and the location codes 
			//--------------------------------------------------------------------------
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // The transmitter file is read from the classpath root and parsed again for every
            // case. If the resource is absent, the stream is null, parse throws, and the batch
            // fails.
            InputStream stream = com.ibm.casemgmt.asa.ii.rest.resource.impl.SarFilingResourceImpl.class.getResourceAsStream("/Transmitter.xml");
            org.w3c.dom.Document docTransmitter = documentBuilder.parse(stream);
    		
            docTransmitter.getDocumentElement().normalize();
    		
    		// This is null when the transmitter file has no FinancialInstitutionCodeList section,
    		// and then both location codes are left blank.
    		org.w3c.dom.Document docFinancialCodes = loadXMLSectionDoc("FinancialInstitutionCodeList", docTransmitter);
            
			//--------------------------------------------------------------------------
			// Type 1A Record - Summary information - ALWAYS included in batch output
			// for Transaction Sequence Number = 0 only
			//--------------------------------------------------------------------------
            if (sequenceNumber == 0)
            {
	            // For the first case only, every 1A column is filled: the two dates come from
	            // generateBatch, and the rest come from the first transmitter element whose tag
	            // matches the keyword. A missing element leaves the column empty, and it is
	            // written as blanks.
	            for (SARDATA s : SARDATA.values()) {
	    			if (s.record.equals("1A")) {
	    	    		if (s == SARDATA._1A_BEGINNING_DATE) { // set start date
	    	            	sarData[s.ordinal()] = beginningDate;
	    	            }
	    				else if (s == SARDATA._1A_ENDING_DATE) { // set end date
	    	            	sarData[s.ordinal()] = endingDate;
	    	            }
	    	            else // set Transmitter variables
	    		    		if(docTransmitter.getElementsByTagName(s.keyword).item(0) != null)
	    		    			{
	    		    	            // getTextContent returns the text of the element together with
	    		    	            // the text of all its descendants.
	    		    	            sarData[s.ordinal()] = docTransmitter.getElementsByTagName(s.keyword).item(0).getTextContent();
	    		    			}
	    			}
	            }
            }
            
			//--------------------------------------------------------------------------
			// read XML for SAR data
			//--------------------------------------------------------------------------
			org.w3c.dom.Document docSarData = loadXMLFromString(getSARXMLFromCaseId(caseId));

            docSarData.getDocumentElement().normalize();
			
    		// The four step sections are cut out as separate documents, so option elements are
    		// searched only inside their own step.
    		docStepOne = loadXMLSectionDoc("StepOne", docSarData);
    		docStepTwo = loadXMLSectionDoc("StepTwo", docSarData);
    		docStepThree = loadXMLSectionDoc("StepThree", docSarData);
    		docStepFour = loadXMLSectionDoc("StepFour", docSarData);
            
            // A list of the elements named like the root, which includes the root itself.
            // getElement walks their children to find a step section by name.
            NodeList nodeRootList = docSarData.getElementsByTagName(docSarData.getDocumentElement().getNodeName());

			//--------------------------------------------------------------------------
			// read each item of SAR data
			//--------------------------------------------------------------------------
			for (SARDATA s : SARDATA.values()) {
            	
				// except Type 1A Record - Summary information ALWAYS included in batch output their values should already 
    		    // be initialized properly - for Transaction Sequence Number = 0
				if (s.record.equals("1A")) {
					// 1A columns were filled above for the first case and are never read from case
					// data.
					continue;
				}
				
            	// fields marked Skip are filled in while processing their parent field 
				if (s.keyword.equals("Skip") == true) {
					continue;
				}
				
				// if sarData[s.ordinal()] is set up already, skip re-initialization
            	if (sarData[s.ordinal()].length() > 0) {
            		// Columns that a parent has already filled are kept. For example, when the
            		// other option is present for the 2B securities type, its text is stored while
            		// that type is handled, and this check stops getElement from overwriting it.
            		continue;
            	}
            	
				// special codes
				if (s == SARDATA._2A_83_TYPE_OF_SECURITIES_AND_FUTURES_INSTITUTION)
				{
					// Each option is tested only by whether its element appears with an opening
					// and a closing tag in the section, whatever its text. An element written in
					// self-closing form does not match. Letters are added in a fixed order, so the
					// first and third options together give AC.
					org.w3c.dom.Document docSection = loadXMLSectionDoc(translateString(s.keyword), docStepOne );
					String sOutputCode = "";
				
					if (loadXMLSectionString( translateString("ClearingBrokerSecurities"), docSection).length() > 0){ sOutputCode = sOutputCode + "A"; }
					if (loadXMLSectionString( translateString("CpoCta"), docSection).length() > 0){ sOutputCode = sOutputCode + "B"; }
					if (loadXMLSectionString( translateString("FuturesCommissionMerchant"), docSection).length() > 0){ sOutputCode = sOutputCode + "C"; }
					if (loadXMLSectionString( translateString("HoldingCompany"), docSection).length() > 0){ sOutputCode = sOutputCode + "D"; }
					if (loadXMLSectionString( translateString("IntroducingBrokerCommodities"), docSection).length() > 0){ sOutputCode = sOutputCode + "E"; }
					if (loadXMLSectionString( translateString("IntroducingBrokerSecurities"), docSection).length() > 0){ sOutputCode = sOutputCode + "F"; }
					if (loadXMLSectionString( translateString("InvestmentAdviser"), docSection).length() > 0){ sOutputCode = sOutputCode + "G"; }
					if (loadXMLSectionString( translateString("InvestmentCompany"), docSection).length() > 0){ sOutputCode = sOutputCode + "H"; }
					if (loadXMLSectionString( translateString("RetailForeignExchangeDealer"), docSection).length() > 0){ sOutputCode = sOutputCode + "I"; }
					if (loadXMLSectionString( translateString("SROFutures"), docSection).length() > 0){ sOutputCode = sOutputCode + "J"; }
					if (loadXMLSectionString( translateString("SROSecurities"), docSection).length() > 0){ sOutputCode = sOutputCode + "K"; }
					if (loadXMLSectionString( translateString("SubsidiaryofFinancialBank"), docSection).length() > 0){ sOutputCode = sOutputCode + "L"; }
					//-------------------------------------------------------------
					// other option
					if (loadXMLSectionString( translateString("other"), docSection).length() > 0){ 
						// The other option adds Z and copies the inner text of its element to the
						// companion column. The 13-wide column fits all twelve letters A to L plus
						// Z.
						sOutputCode = sOutputCode + "Z";
						org.w3c.dom.Document docOthers = loadXMLSectionDoc(translateString("other"), docSection);
						sarData[SARDATA._2A_83_TYPE_OF_SECURITIES_AND_FUTURES_INSTITUTION_OTHER.ordinal()] = loadXMLSectionElement("other", docOthers);					
					}
					sarData[s.ordinal()] = sOutputCode;
				}
				else
	            if (s == SARDATA._2B_FINANCIAL_INSTITUTION_LOCATION_CODE) {
	            	continue; // skip Financial Institution Code for now - handled later down in this function
	            }
				else
	            if (s == SARDATA._2B_49_TYPE_OF_GAMING_INSTITUTION) {
	    			org.w3c.dom.Document docSection = loadXMLSectionDoc(translateString(s.keyword), docStepTwo );
	            	// A missing gaming section is allowed here, unlike the other option groups,
	            	// which need their section to exist.
	            	if (docSection != null) {
	    				// An other element with text puts Other into the type column, which
	    				// WriteFinCEN writes as Z, and stores the text in the 50-wide companion
	    				// column.
	    				String sOutputCode = loadXMLSectionElement(translateString("other"), docSection);
	    				if (sOutputCode.length() > 0) {
	    		        	sarData[SARDATA._2B_49_TYPE_OF_GAMING_INSTITUTION.ordinal()] = "Other";
	    		        	sarData[SARDATA._2B_49_TYPE_OF_GAMING_INSTITUTION_OTHER.ordinal()] = sOutputCode;
	    		        	continue;
	    				}
	            	}
	            	// no 'other' value - read the field like any other
	            	sarData[s.ordinal()] = getElement(nodeRootList, s.section, s.keyword);
	            }
	            else
				if (s == SARDATA._2B_50_TYPE_OF_SECURITIES_AND_FUTURES_INSTITUTION)
				{
					// This uses the same presence test as 2A, but the 2B list has nine options
					// coded A to I, so a given letter means a different choice in each of the two
					// records.
					org.w3c.dom.Document docSection = loadXMLSectionDoc(translateString(s.keyword), docStepTwo );
					String sOutputCode = "";
				
					if (loadXMLSectionString( translateString("ClearingBrokerSecurities"), docSection).length() > 0){ sOutputCode = sOutputCode + "A"; }
					if (loadXMLSectionString( translateString("FuturesCommissionMerchant"), docSection).length() > 0){ sOutputCode = sOutputCode + "B"; }
					if (loadXMLSectionString( translateString("HoldingCompany"), docSection).length() > 0){ sOutputCode = sOutputCode + "C"; }
					if (loadXMLSectionString( translateString("IntroducingBrokerCommodities"), docSection).length() > 0){ sOutputCode = sOutputCode + "D"; }
					if (loadXMLSectionString( translateString("IntroducingBrokerSecurities"), docSection).length() > 0){ sOutputCode = sOutputCode + "E"; }
					if (loadXMLSectionString( translateString("InvestmentAdviser"), docSection).length() > 0){ sOutputCode = sOutputCode + "F"; }
					if (loadXMLSectionString( translateString("InvestmentCompany"), docSection).length() > 0){ sOutputCode = sOutputCode + "G"; }
					if (loadXMLSectionString( translateString("RetailForeignExchangeDealer"), docSection).length() > 0){ sOutputCode = sOutputCode + "H"; }
					if (loadXMLSectionString( translateString("SubsidiaryofFinancialBank"), docSection).length() > 0){ sOutputCode = sOutputCode + "I"; }
					//-------------------------------------------------------------
					// other option
					if (loadXMLSectionString( translateString("other"), docSection).length() > 0){ 
						sOutputCode = sOutputCode + "Z";
						org.w3c.dom.Document docOthers = loadXMLSectionDoc(translateString("other"), docSection);
						sarData[SARDATA._2B_50_TYPE_OF_SECURITIES_AND_FUTURES_INSTITUTION_OTHER.ordinal()] = loadXMLSectionElement("other", docOthers);					
					}
		
					sarData[s.ordinal()] = sOutputCode;
				}
                else
            	if (s == SARDATA._2C_BRANCH_OR_OFFICE_LOCATION_CODE) {
            		continue; // skip Branch Code for now - handled later down in this function
            	}
                else
            	if (s == SARDATA._3A_TRANSACTION_SEQUENCE_NUMBER)
            	{
                    // The case index is counted from 1 and kept as its last five characters. Index
                    // 0 gives 00001, and index 11 gives 000012, which is cut to 00012.
                    String sOutputCode = "0000" + (sequenceNumber + 1); // sequence numbers begin from 1
    				sOutputCode = sOutputCode.substring(sOutputCode.length() - 5, sOutputCode.length());
                	// The same number goes into all 16 sequence columns, 3A to 3F, 4A to 4I and
                	// 5A, and it links every line of this case together.
                	sarData[SARDATA._3A_TRANSACTION_SEQUENCE_NUMBER.ordinal()] = sOutputCode;
                	sarData[SARDATA._3B_TRANSACTION_SEQUENCE_NUMBER.ordinal()] = sOutputCode;
                	sarData[SARDATA._3C_TRANSACTION_SEQUENCE_NUMBER.ordinal()] = sOutputCode;
                	sarData[SARDATA._3D_TRANSACTION_SEQUENCE_NUMBER.ordinal()] = sOutputCode;
                	sarData[SARDATA._3E_TRANSACTION_SEQUENCE_NUMBER.ordinal()] = sOutputCode;
                	sarData[SARDATA._3F_TRANSACTION_SEQUENCE_NUMBER.ordinal()] = sOutputCode;
                	sarData[SARDATA._4A_TRANSACTION_SEQUENCE_NUMBER.ordinal()] = sOutputCode;
                	sarData[SARDATA._4B_TRANSACTION_SEQUENCE_NUMBER.ordinal()] = sOutputCode;
                	sarData[SARDATA._4C_TRANSACTION_SEQUENCE_NUMBER.ordinal()] = sOutputCode;
                	sarData[SARDATA._4D_TRANSACTION_SEQUENCE_NUMBER.ordinal()] = sOutputCode;
                	sarData[SARDATA._4E_TRANSACTION_SEQUENCE_NUMBER.ordinal()] = sOutputCode;
                	sarData[SARDATA._4F_TRANSACTION_SEQUENCE_NUMBER.ordinal()] = sOutputCode;
                	sarData[SARDATA._4G_TRANSACTION_SEQUENCE_NUMBER.ordinal()] = sOutputCode;
                	sarData[SARDATA._4H_TRANSACTION_SEQUENCE_NUMBER.ordinal()] = sOutputCode;
                	sarData[SARDATA._4I_TRANSACTION_SEQUENCE_NUMBER.ordinal()] = sOutputCode;
                	sarData[SARDATA._5A_TRANSACTION_SEQUENCE_NUMBER.ordinal()] = sOutputCode;
            	}
                else                
                if (s == SARDATA._3A_26_AMOUNT_INVOLVED_IN_THIS_REPORT)
                {
	       			// The amount is the inner text of the element inside its own section. There
	       			// are three outcomes: unknown, no amount, or a number.
	       			org.w3c.dom.Document docSection = loadXMLSectionDoc(translateString(s.keyword), docStepFour );
	       			String element = loadXMLSectionElement(translateString(s.keyword), docSection);
    				
    				// Both non-numeric choices leave the amount blank and set the flag column,
    				// which WriteFinCEN also checks when it writes the cumulative amount.
    				if (element.equals(translateString("amountUnknownOption"))) // Unknown
    				{
    		        	sarData[SARDATA._3A_26_AMOUNT_UNKNOWN_OR_NO_AMOUNT_INVOLVED.ordinal()] = "A";
    		        	sarData[s.ordinal()] = "";
    				}
    				else if (element.equals(translateString("noAmountInvolvedOption"))) // No amount involved
    				{
    		        	sarData[SARDATA._3A_26_AMOUNT_UNKNOWN_OR_NO_AMOUNT_INVOLVED.ordinal()] = "B";
    		        	sarData[s.ordinal()] = "";
    				}
    				else if (element.length() > 0 && element.length() <= s.length)
    				{
	            		// Anything other than optional sign and digits throws
	            		// NumberFormatException. processXML's catch then fails the batch. A
	            		// value longer than 15 characters leaves the field blank. Example: "2500"
	            		// becomes "000000000002500".
	            		long amountInvolved = Long.parseLong(element);
	                    String sOutput = convertLongIntegerFormat(amountInvolved, s.length ); 
	    		        sarData[s.ordinal()] = sOutput;
    				}
                }
                else               
                if (s == SARDATA._3A_29_STRUCTURING)
                {
	       			// Structuring has six options, A to F, and with Z they fill the 7-wide column
	       			// exactly.
	       			org.w3c.dom.Document docSection = loadXMLSectionDoc(translateString(s.keyword), docStepFour );
    				String sOutputCode = "";
    			
					if (loadXMLSectionString( translateString("alterTxToAvoidBsa"), docSection).length() > 0){ sOutputCode = sOutputCode + "A"; }
					if (loadXMLSectionString( translateString("alterTxToAvoidCtr"), docSection).length() > 0){ sOutputCode = sOutputCode + "B"; }
					if (loadXMLSectionString( translateString("customerCancelsTxToAvoidBsa"), docSection).length() > 0){ sOutputCode = sOutputCode + "C"; }
					if (loadXMLSectionString( translateString("multipleTxBelowBsaThreshold"), docSection).length() > 0){ sOutputCode = sOutputCode + "D"; }
					if (loadXMLSectionString( translateString("multipleTxBelowCtrThreshold"), docSection).length() > 0){ sOutputCode = sOutputCode + "E"; }
					if (loadXMLSectionString( translateString("suspiciousEnquiryOnBsa"), docSection).length() > 0){ sOutputCode = sOutputCode + "F"; }
					//-------------------------------------------------------------
					// other option
					if (loadXMLSectionString( translateString("others"), docSection).length() > 0){ 
						sOutputCode = sOutputCode + "Z";
						org.w3c.dom.Document docOthers = loadXMLSectionDoc( translateString("others"), docSection);
						// The section and the element inside it are both named others, so the
						// first match returns the section's own inner text.
						sarData[SARDATA._3A_29_STRUCTURING_OTHER.ordinal()] = loadXMLSectionElement("others", docOthers);					
					}
    		
		            sarData[s.ordinal()] = sOutputCode;
                }
                else               
                if (s == SARDATA._3A_30_TERRORIST_FINANCING)
                {
	       			org.w3c.dom.Document docSection = loadXMLSectionDoc(translateString(s.keyword), docStepFour );
    				String sOutputCode = "";
    			
					// Terrorist financing has one named option, so A and Z fill the 2-wide column.
					if (loadXMLSectionString( translateString("knownTerrorist"), docSection).length() > 0){ sOutputCode = sOutputCode + "A"; }
					//-------------------------------------------------------------
					// other option
					if (loadXMLSectionString( translateString("others"), docSection).length() > 0){ 
						sOutputCode = sOutputCode + "Z";
						org.w3c.dom.Document docOthers = loadXMLSectionDoc(translateString("others"), docSection);
						sarData[SARDATA._3A_30_TERRORIST_FINANCING_OTHER.ordinal()] = loadXMLSectionElement("others", docOthers);					
					}
    		
		            sarData[s.ordinal()] = sOutputCode;
                }
                else               
                if (s == SARDATA._3A_31_FRAUD)
                {
	       			org.w3c.dom.Document docSection = loadXMLSectionDoc(translateString(s.keyword), docStepFour );
    				String sOutputCode = "";
    			
					// Ten fraud options, A to J, plus Z make the 11 letters the column allows.
					if (loadXMLSectionString( translateString("ach"), docSection).length() > 0){ sOutputCode = sOutputCode + "A"; }
					if (loadXMLSectionString( translateString("businessLoan"), docSection).length() > 0){ sOutputCode = sOutputCode + "B"; }
					if (loadXMLSectionString( translateString("check"), docSection).length() > 0){ sOutputCode = sOutputCode + "C"; }
					if (loadXMLSectionString( translateString("consumerLoan"), docSection).length() > 0){ sOutputCode = sOutputCode + "D"; }
					if (loadXMLSectionString( translateString("creditOrDebitCard"), docSection).length() > 0){ sOutputCode = sOutputCode + "E"; }
					if (loadXMLSectionString( translateString("healthcare"), docSection).length() > 0){ sOutputCode = sOutputCode + "F"; }
					if (loadXMLSectionString( translateString("mail"), docSection).length() > 0){ sOutputCode = sOutputCode + "G"; }
					if (loadXMLSectionString( translateString("massMarketing"), docSection).length() > 0){ sOutputCode = sOutputCode + "H"; }
					if (loadXMLSectionString( translateString("pyramid"), docSection).length() > 0){ sOutputCode = sOutputCode + "I"; }
					if (loadXMLSectionString( translateString("wire"), docSection).length() > 0){ sOutputCode = sOutputCode + "J"; }
					//-------------------------------------------------------------
					// other option
					if (loadXMLSectionString( translateString("others"), docSection).length() > 0){ 
						sOutputCode = sOutputCode + "Z";
						org.w3c.dom.Document docOthers = loadXMLSectionDoc(translateString("others"), docSection);
						sarData[SARDATA._3A_31_FRAUD_OTHER.ordinal()] = loadXMLSectionElement("others", docOthers);					
					}
    		
		            sarData[s.ordinal()] = sOutputCode;
                }
                else               
                if (s == SARDATA._3A_32_CASINOS)
                {
	       			org.w3c.dom.Document docSection = loadXMLSectionDoc(translateString(s.keyword), docStepFour );
    				String sOutputCode = "";
    			
					// Four casino options, A to D, plus Z make 5.
					if (loadXMLSectionString( translateString("inquireOfEob"), docSection).length() > 0){ sOutputCode = sOutputCode + "A"; }
					if (loadXMLSectionString( translateString("minimalGaming"), docSection).length() > 0){ sOutputCode = sOutputCode + "B"; }
					if (loadXMLSectionString( translateString("suspiciousFundsTx"), docSection).length() > 0){ sOutputCode = sOutputCode + "C"; }
					if (loadXMLSectionString( translateString("suspiciousUseOfChecks"), docSection).length() > 0){ sOutputCode = sOutputCode + "D"; }
					//-------------------------------------------------------------
					// other option
					if (loadXMLSectionString( translateString("others"), docSection).length() > 0){ 
						sOutputCode = sOutputCode + "Z";
						org.w3c.dom.Document docOthers = loadXMLSectionDoc(translateString("others"), docSection);
						sarData[SARDATA._3A_32_CASINOS_OTHER.ordinal()] = loadXMLSectionElement("others", docOthers);					
					}
    		
		            sarData[s.ordinal()] = sOutputCode;
                }
                else               
                if (s == SARDATA._3A_33_MONEY_LAUNDERING)
                {
	       			org.w3c.dom.Document docSection = loadXMLSectionDoc(translateString(s.keyword), docStepFour );
    				String sOutputCode = "";
    			
					// Twelve options, A to L, plus Z make 13.
					if (loadXMLSectionString( translateString("exchangeBills"), docSection).length() > 0){ sOutputCode = sOutputCode + "A"; }
					if (loadXMLSectionString( translateString("suspiciousCondition"), docSection).length() > 0){ sOutputCode = sOutputCode + "B"; }
					if (loadXMLSectionString( translateString("suspiciousSource"), docSection).length() > 0){ sOutputCode = sOutputCode + "C"; }
					if (loadXMLSectionString( translateString("suspiciousDesignation"), docSection).length() > 0){ sOutputCode = sOutputCode + "D"; }
					if (loadXMLSectionString( translateString("suspiciousTransfer"), docSection).length() > 0){ sOutputCode = sOutputCode + "E"; }
					if (loadXMLSectionString( translateString("suspiciousExchange"), docSection).length() > 0){ sOutputCode = sOutputCode + "F"; }
					if (loadXMLSectionString( translateString("suspiciousReceipt"), docSection).length() > 0){ sOutputCode = sOutputCode + "G"; }
					if (loadXMLSectionString( translateString("suspiciousMultipleAcc"), docSection).length() > 0){ sOutputCode = sOutputCode + "H"; }
					if (loadXMLSectionString( translateString("suspiciousNonCash"), docSection).length() > 0){ sOutputCode = sOutputCode + "I"; }
					if (loadXMLSectionString( translateString("suspiciousThirdParty"), docSection).length() > 0){ sOutputCode = sOutputCode + "J"; }
					if (loadXMLSectionString( translateString("tradeBased"), docSection).length() > 0){ sOutputCode = sOutputCode + "K"; }
					if (loadXMLSectionString( translateString("txOutOfPattern"), docSection).length() > 0){ sOutputCode = sOutputCode + "L"; }
					//-------------------------------------------------------------
					// other option
					if (loadXMLSectionString( translateString("others"), docSection).length() > 0){ 
						sOutputCode = sOutputCode + "Z";
						org.w3c.dom.Document docOthers = loadXMLSectionDoc(translateString("others"), docSection);
						sarData[SARDATA._3A_33_MONEY_LAUNDERING_OTHER.ordinal()] = loadXMLSectionElement("others", docOthers);					
					}
    		
		            sarData[s.ordinal()] = sOutputCode;
                }
                else               
                if (s == SARDATA._3A_34_IDENTIFICATION_DOCUMENTATION)
                {
	       			org.w3c.dom.Document docSection = loadXMLSectionDoc(translateString(s.keyword), docStepFour );
    				String sOutputCode = "";
    			
					// Five options, A to E, plus Z make 6.
					if (loadXMLSectionString( translateString("changesSpelling"), docSection).length() > 0){ sOutputCode = sOutputCode + "A"; }
					if (loadXMLSectionString( translateString("multipleIndividuals"), docSection).length() > 0){ sOutputCode = sOutputCode + "B"; }
					if (loadXMLSectionString( translateString("questionableOrFalseDocumentation"), docSection).length() > 0){ sOutputCode = sOutputCode + "C"; }
					if (loadXMLSectionString( translateString("refusedDocumentation"), docSection).length() > 0){ sOutputCode = sOutputCode + "D"; }
					if (loadXMLSectionString( translateString("multipleIdentities"), docSection).length() > 0){ sOutputCode = sOutputCode + "E"; }
					//-------------------------------------------------------------
					// other option
					if (loadXMLSectionString( translateString("others"), docSection).length() > 0){ 
						sOutputCode = sOutputCode + "Z";
						org.w3c.dom.Document docOthers = loadXMLSectionDoc(translateString("others"), docSection);
						sarData[SARDATA._3A_34_IDENTIFICATION_DOCUMENTATION_OTHER.ordinal()] = loadXMLSectionElement("others", docOthers);					
					}
    		
		            sarData[s.ordinal()] = sOutputCode;
                }
                else               
                if (s == SARDATA._3A_35_OTHER_SUSPICIOUS_ACTIVITIES)
                {
	       			org.w3c.dom.Document docSection = loadXMLSectionDoc(translateString(s.keyword), docStepFour );
    				String sOutputCode = "";
    			
					// Eighteen options, A to R, plus Z make 19.
					if (loadXMLSectionString( translateString("accountTakeover"), docSection).length() > 0){ sOutputCode = sOutputCode + "A"; }
					if (loadXMLSectionString( translateString("bribery"), docSection).length() > 0){ sOutputCode = sOutputCode + "B"; }
					if (loadXMLSectionString( translateString("counterfeit"), docSection).length() > 0){ sOutputCode = sOutputCode + "C"; }
					if (loadXMLSectionString( translateString("elderFinancial"), docSection).length() > 0){ sOutputCode = sOutputCode + "D"; }
					if (loadXMLSectionString( translateString("embezzlement"), docSection).length() > 0){ sOutputCode = sOutputCode + "E"; }
					if (loadXMLSectionString( translateString("forgeries"), docSection).length() > 0){ sOutputCode = sOutputCode + "F"; }
					if (loadXMLSectionString( translateString("identityTheft"), docSection).length() > 0){ sOutputCode = sOutputCode + "G"; }
					if (loadXMLSectionString( translateString("littleConcern"), docSection).length() > 0){ sOutputCode = sOutputCode + "H"; }
					if (loadXMLSectionString( translateString("misuseOfFreeLook"), docSection).length() > 0){ sOutputCode = sOutputCode + "I"; }
					if (loadXMLSectionString( translateString("misuseOfPosition"), docSection).length() > 0){ sOutputCode = sOutputCode + "J"; }
					if (loadXMLSectionString( translateString("suspectedCorruptionDomestic"), docSection).length() > 0){ sOutputCode = sOutputCode + "K"; }
					if (loadXMLSectionString( translateString("suspectedCorruptionForeign"), docSection).length() > 0){ sOutputCode = sOutputCode + "L"; }
					if (loadXMLSectionString( translateString("suspiciousUseOfInformal"), docSection).length() > 0){ sOutputCode = sOutputCode + "M"; }
					if (loadXMLSectionString( translateString("suspiciousUseOfMultipleTxLoc"), docSection).length() > 0){ sOutputCode = sOutputCode + "N"; }
					if (loadXMLSectionString( translateString("txWithNoLawfulPurpose"), docSection).length() > 0){ sOutputCode = sOutputCode + "O"; }
					if (loadXMLSectionString( translateString("twoOrMoreIndividuals"), docSection).length() > 0){ sOutputCode = sOutputCode + "P"; }
					if (loadXMLSectionString( translateString("unauthorisedElectronicIntrusion"), docSection).length() > 0){ sOutputCode = sOutputCode + "Q"; }
					if (loadXMLSectionString( translateString("unlicensedMsb"), docSection).length() > 0){ sOutputCode = sOutputCode + "R"; }
					//-------------------------------------------------------------
					// other option
					if (loadXMLSectionString( translateString("others"), docSection).length() > 0){ 
						sOutputCode = sOutputCode + "Z";
						org.w3c.dom.Document docOthers = loadXMLSectionDoc(translateString("others"), docSection);
						sarData[SARDATA._3A_35_OTHER_SUSPICIOUS_ACTIVITIES_OTHER.ordinal()] = loadXMLSectionElement("others", docOthers);					
					}
    		
		            sarData[s.ordinal()] = sOutputCode;
                }
                else               
                if (s == SARDATA._3A_36_INSURANCE)
                {
	       			org.w3c.dom.Document docSection = loadXMLSectionDoc(translateString(s.keyword), docStepFour );
    				String sOutputCode = "";
    			
					// Six options, A to F, plus Z make 7.
					if (loadXMLSectionString( translateString("excessiveInsurance"), docSection).length() > 0){ sOutputCode = sOutputCode + "A"; }
					if (loadXMLSectionString( translateString("excessiveCashBorrowing"), docSection).length() > 0){ sOutputCode = sOutputCode + "B"; }
					if (loadXMLSectionString( translateString("proceedsFromThirdParty"), docSection).length() > 0){ sOutputCode = sOutputCode + "C"; }
					if (loadXMLSectionString( translateString("suspiciousSalesInsurance"), docSection).length() > 0){ sOutputCode = sOutputCode + "D"; }
					if (loadXMLSectionString( translateString("suspiciousTermination"), docSection).length() > 0){ sOutputCode = sOutputCode + "E"; }
					if (loadXMLSectionString( translateString("unclearInterest"), docSection).length() > 0){ sOutputCode = sOutputCode + "F"; }
					//-------------------------------------------------------------
					// other option
					if (loadXMLSectionString( translateString("others"), docSection).length() > 0){ 
						sOutputCode = sOutputCode + "Z";
						org.w3c.dom.Document docOthers = loadXMLSectionDoc(translateString("others"), docSection);
						sarData[SARDATA._3A_36_INSURANCE_OTHER.ordinal()] = loadXMLSectionElement("others", docOthers);					
					}
					
		            sarData[s.ordinal()] = sOutputCode;
                }
                else               
                if (s == SARDATA._3A_37_SECURITIES_FUTURES_OPTIONS)
                {
	       			org.w3c.dom.Document docSection = loadXMLSectionDoc(translateString(s.keyword), docStepFour );
    				String sOutputCode = "";
    			
					// Four options, A to D, plus Z make 5.
					if (loadXMLSectionString( translateString("insiderTrading"), docSection).length() > 0){ sOutputCode = sOutputCode + "A"; }
					if (loadXMLSectionString( translateString("marketManipulation"), docSection).length() > 0){ sOutputCode = sOutputCode + "B"; }
					if (loadXMLSectionString( translateString("misappropriation"), docSection).length() > 0){ sOutputCode = sOutputCode + "C"; }
					if (loadXMLSectionString( translateString("unauthorizedPooling"), docSection).length() > 0){ sOutputCode = sOutputCode + "D"; }
					//-------------------------------------------------------------
					// other option
					if (loadXMLSectionString( translateString("others"), docSection).length() > 0){ 
						sOutputCode = sOutputCode + "Z";
						org.w3c.dom.Document docOthers = loadXMLSectionDoc(translateString("others"), docSection);
						sarData[SARDATA._3A_37_SECURITIES_FUTURES_OPTIONS_OTHER.ordinal()] = loadXMLSectionElement("others", docOthers);					
					}
    		
		            sarData[s.ordinal()] = sOutputCode;
                }
                else               
                if (s == SARDATA._3A_38_MORTGAGE_FRAUD)
                {
	       			org.w3c.dom.Document docSection = loadXMLSectionDoc(translateString(s.keyword), docStepFour );
    				String sOutputCode = "";
    			
					// Four options, A to D, plus Z make 5.
					if (loadXMLSectionString( translateString("appraisalFraud"), docSection).length() > 0){ sOutputCode = sOutputCode + "A"; }
					if (loadXMLSectionString( translateString("foreclosureFraud"), docSection).length() > 0){ sOutputCode = sOutputCode + "B"; }
					if (loadXMLSectionString( translateString("loanModificationFraud"), docSection).length() > 0){ sOutputCode = sOutputCode + "C"; }
					if (loadXMLSectionString( translateString("reverseMortgageFraud"), docSection).length() > 0){ sOutputCode = sOutputCode + "D"; }
					//-------------------------------------------------------------
					// other option
					if (loadXMLSectionString( translateString("others"), docSection).length() > 0){ 
						sOutputCode = sOutputCode + "Z";
						org.w3c.dom.Document docOthers = loadXMLSectionDoc(translateString("others"), docSection);
						sarData[SARDATA._3A_38_MORTGAGE_FRAUD_OTHER.ordinal()] = loadXMLSectionElement("others", docOthers);					
					}
    		
		            sarData[s.ordinal()] = sOutputCode;
                }
                else               
                if (s == SARDATA._3A_39_PRODUCT_TYPES_INVOLVED)
                {
	       			org.w3c.dom.Document docSection = loadXMLSectionDoc(translateString(s.keyword), docStepFour );
    				String sOutputCode = "";
    			
					// Nineteen options, A to S, plus Z make 20.
					if (loadXMLSectionString( translateString("bondsOrNotes"), docSection).length() > 0){ sOutputCode = sOutputCode + "A"; }
					if (loadXMLSectionString( translateString("commercialMortgage"), docSection).length() > 0){ sOutputCode = sOutputCode + "B"; }
					if (loadXMLSectionString( translateString("commercialPaper"), docSection).length() > 0){ sOutputCode = sOutputCode + "C"; }
					if (loadXMLSectionString( translateString("creditCard"), docSection).length() > 0){ sOutputCode = sOutputCode + "D"; }
					if (loadXMLSectionString( translateString("debitCard"), docSection).length() > 0){ sOutputCode = sOutputCode + "E"; }
					if (loadXMLSectionString( translateString("forexTransactions"), docSection).length() > 0){ sOutputCode = sOutputCode + "F"; }
					if (loadXMLSectionString( translateString("futures"), docSection).length() > 0){ sOutputCode = sOutputCode + "G"; }
					if (loadXMLSectionString( translateString("hedgeFund"), docSection).length() > 0){ sOutputCode = sOutputCode + "H"; }
					if (loadXMLSectionString( translateString("homeEquity"), docSection).length() > 0){ sOutputCode = sOutputCode + "I"; }
					if (loadXMLSectionString( translateString("homeEquityLineOfCredit"), docSection).length() > 0){ sOutputCode = sOutputCode + "J"; }
					if (loadXMLSectionString( translateString("insuranceOrAnnuityProducts"), docSection).length() > 0){ sOutputCode = sOutputCode + "K"; }
					if (loadXMLSectionString( translateString("mutualFund"), docSection).length() > 0){ sOutputCode = sOutputCode + "L"; }
					if (loadXMLSectionString( translateString("optionsOnSecurities"), docSection).length() > 0){ sOutputCode = sOutputCode + "M"; }
					if (loadXMLSectionString( translateString("pennyStocks"), docSection).length() > 0){ sOutputCode = sOutputCode + "N"; }
					if (loadXMLSectionString( translateString("prepaidAccess"), docSection).length() > 0){ sOutputCode = sOutputCode + "O"; }
					if (loadXMLSectionString( translateString("residentialMortgage"), docSection).length() > 0){ sOutputCode = sOutputCode + "P"; }
					if (loadXMLSectionString( translateString("securityFuturesProducts"), docSection).length() > 0){ sOutputCode = sOutputCode + "Q"; }
					if (loadXMLSectionString( translateString("stocks"), docSection).length() > 0){ sOutputCode = sOutputCode + "R"; }
					if (loadXMLSectionString( translateString("swapHybrid"), docSection).length() > 0){ sOutputCode = sOutputCode + "S"; }
					//-------------------------------------------------------------
					// other option
					if (loadXMLSectionString( translateString("others"), docSection).length() > 0){ 
						sOutputCode = sOutputCode + "Z";
						org.w3c.dom.Document docOthers = loadXMLSectionDoc(translateString("others"), docSection);
						sarData[SARDATA._3A_39_PRODUCT_TYPES_INVOLVED_OTHER.ordinal()] = loadXMLSectionElement("others", docOthers);					
					}
		    		
		            sarData[s.ordinal()] = sOutputCode;
                }
                else               
                if (s == SARDATA._3A_40_INSTRMENT_TYPES_PAYMENT_MECHANISMS_INVOLVED)
                {
	       			org.w3c.dom.Document docSection = loadXMLSectionDoc(translateString(s.keyword), docStepFour );
    				String sOutputCode = "";
    			
					// Nine options, A to I, plus Z make 10.
					if (loadXMLSectionString( translateString("bankCheck"), docSection).length() > 0){ sOutputCode = sOutputCode + "A"; }
					if (loadXMLSectionString( translateString("forex"), docSection).length() > 0){ sOutputCode = sOutputCode + "B"; }
					if (loadXMLSectionString( translateString("fundsTx"), docSection).length() > 0){ sOutputCode = sOutputCode + "C"; }
					if (loadXMLSectionString( translateString("gaming"), docSection).length() > 0){ sOutputCode = sOutputCode + "D"; }
					if (loadXMLSectionString( translateString("govtPayment"), docSection).length() > 0){ sOutputCode = sOutputCode + "E"; }
					if (loadXMLSectionString( translateString("moneyOrders"), docSection).length() > 0){ sOutputCode = sOutputCode + "F"; }
					if (loadXMLSectionString( translateString("personalCheck"), docSection).length() > 0){ sOutputCode = sOutputCode + "G"; }
					if (loadXMLSectionString( translateString("travelersCheck"), docSection).length() > 0){ sOutputCode = sOutputCode + "H"; }
					if (loadXMLSectionString( translateString("usCurrency"), docSection).length() > 0){ sOutputCode = sOutputCode + "I"; }
					//-------------------------------------------------------------
					// other option
					if (loadXMLSectionString( translateString("others"), docSection).length() > 0){ 
						sOutputCode = sOutputCode + "Z";
						org.w3c.dom.Document docOthers = loadXMLSectionDoc(translateString("others"), docSection);
						sarData[SARDATA._3A_40_INSTRMENT_TYPES_PAYMENT_MECHANISMS_INVOLVED_OTHER.ordinal()] = loadXMLSectionElement("others", docOthers);					
					}
    		
		            sarData[s.ordinal()] = sOutputCode;
                }
                else               
                if (s == SARDATA._4H_21_RELATIONSHIP_OF_THE_SUBJECT_TO_AN_INSTITUTION)
                {
	       			// Relationship options come from StepThree and start at B, so B to L plus Z
	       			// make 12. The options are named other here, not others as in StepFour.
	       			org.w3c.dom.Document docSection = loadXMLSectionDoc(translateString(s.keyword), docStepThree );
    				String sOutputCode = "";
    			
					if (loadXMLSectionString( translateString("accountant"), docSection).length() > 0){ sOutputCode = sOutputCode + "B"; }
					if (loadXMLSectionString( translateString("agent"), docSection).length() > 0){ sOutputCode = sOutputCode + "C"; }
					if (loadXMLSectionString( translateString("appraiser"), docSection).length() > 0){ sOutputCode = sOutputCode + "D"; }
					if (loadXMLSectionString( translateString("attorney"), docSection).length() > 0){ sOutputCode = sOutputCode + "E"; }
					if (loadXMLSectionString( translateString("borrower"), docSection).length() > 0){ sOutputCode = sOutputCode + "F"; }
					if (loadXMLSectionString( translateString("customer"), docSection).length() > 0){ sOutputCode = sOutputCode + "G"; }
					if (loadXMLSectionString( translateString("director"), docSection).length() > 0){ sOutputCode = sOutputCode + "H"; }
					if (loadXMLSectionString( translateString("employee"), docSection).length() > 0){ sOutputCode = sOutputCode + "I"; }
					if (loadXMLSectionString( translateString("noRelation"), docSection).length() > 0){ sOutputCode = sOutputCode + "J"; }
					if (loadXMLSectionString( translateString("officer"), docSection).length() > 0){ sOutputCode = sOutputCode + "K"; }
					if (loadXMLSectionString( translateString("owner"), docSection).length() > 0){ sOutputCode = sOutputCode + "L"; }
					//-------------------------------------------------------------
					// other option
					if (loadXMLSectionString( translateString("other"), docSection).length() > 0){ 
						sOutputCode = sOutputCode + "Z";
						org.w3c.dom.Document docOther = loadXMLSectionDoc(translateString("other"), docSection);
						sarData[SARDATA._4H_21_RELATIONSHIP_OF_THE_SUBJECT_TO_AN_INSTITUTION_OTHER.ordinal()] = loadXMLSectionElement("other", docOther);					
					}
    		
		            sarData[s.ordinal()] = sOutputCode;
                }
                else                
                if (s == SARDATA._9A_SUSPICIOUS_ACTIVITY_COUNT_3A) {
            		// Each per-case count is 1, padded with zeros to 7 characters as 0000001.
            		sarData[s.ordinal()] = convertIntegerFormat(1, s.length);
             }
                else               
                if (s == SARDATA._9A_SUSPICIOUS_ACTIVITY_COUNT_4A) {
            		sarData[s.ordinal()] = convertIntegerFormat(1, s.length);
                 }
                 else                
                if (s == SARDATA._9A_SUSPICIOUS_ACTIVITY_COUNT_5A) {
            		sarData[s.ordinal()] = convertIntegerFormat(1, s.length);
                 }
                 else                
                if (s == SARDATA._9A_SUSPICIOUS_ACTIVITY_COUNT_2C) {
            		sarData[s.ordinal()] = convertIntegerFormat(1, s.length);
                }
                else                
                if (s == SARDATA._9B_SUSPICIOUS_ACTIVITY_COUNT_2B) {
        			sarData[s.ordinal()] = convertIntegerFormat(1, s.length);
                 }
                 else               
                if (s == SARDATA._9B_SUSPICIOUS_ACTIVITY_COUNT_3A) {
            		sarData[s.ordinal()] = convertIntegerFormat(1, s.length);
                 }
                else               
                if (s == SARDATA._9B_SUSPICIOUS_ACTIVITY_COUNT_4A) {
            		sarData[s.ordinal()] = convertIntegerFormat(1, s.length);
                 }
                 else                
                if (s == SARDATA._9B_SUSPICIOUS_ACTIVITY_COUNT_5A) {
            		sarData[s.ordinal()] = convertIntegerFormat(1, s.length);
                }
                else                
                if (s == SARDATA._9B_SUSPICIOUS_ACTIVITY_COUNT_2C) {
            		sarData[s.ordinal()] = convertIntegerFormat(1, s.length);
                }
                else                
                if (s == SARDATA._9Z_SUSPICIOUS_ACTIVITY_COUNT_2A) {
            		// The 9Z count is the number of ids passed in. A case that cannot be written
            		// fails the batch. Example: three ids give "0000003".
            		sarData[s.ordinal()] = convertIntegerFormat(maxEntries, s.length);
                }
                else               
                if (s == SARDATA._9Z_SUSPICIOUS_ACTIVITY_COUNT_2B) {
            		sarData[s.ordinal()] = convertIntegerFormat(maxEntries, s.length);
                 }
                 else               
                if (s == SARDATA._9Z_SUSPICIOUS_ACTIVITY_COUNT_3A) {
            		sarData[s.ordinal()] = convertIntegerFormat(maxEntries, s.length);
                }
                else                
                if (s == SARDATA._9Z_SUSPICIOUS_ACTIVITY_COUNT_4A) {
            		sarData[s.ordinal()] = convertIntegerFormat(maxEntries, s.length);
                 }
                 else                
                if (s == SARDATA._9Z_SUSPICIOUS_ACTIVITY_COUNT_5A) {
            		sarData[s.ordinal()] = convertIntegerFormat(maxEntries, s.length);
                }
                else                
                if (s == SARDATA._9Z_SUSPICIOUS_ACTIVITY_COUNT_2C) {
            		sarData[s.ordinal()] = convertIntegerFormat(maxEntries, s.length);
                }
                else                
                if (s == SARDATA._9Z_ATTACHMENT_COUNT) {
            		// No attachments are counted, so this column is always 0000000.
            		sarData[s.ordinal()] = convertIntegerFormat(0, s.length);
                }
            	else
                if (s.section.equals("System") || s.section.equals("Filler")) { // these cannot be set at the moment
                    // The sequence numbers, attachment indicator, fillers, user fields and record
                    // ids stay empty here; WriteFinCEN computes them or writes them as blanks.
                    continue;
                }
                else { // set all other fields
                	// Ordinary columns are read by section and keyword. A missing element gives an
                	// empty string, which is written as blanks.
                	sarData[s.ordinal()] = getElement(nodeRootList, s.section, s.keyword);
                }
	    	}

	    	// The location codes are set after the loop because they depend on the 2B and 2C
	    	// address and ZIP values filled during it.
	    	if (docFinancialCodes != null) 
			{
				//--------------------------------------------------------------------------
				// Financial Institution Code - Type 2B Record - determine Financial Institution Code for Type 2B Record
				// The code is looked up under a key built from "FinancialInstitituion" followed by
				// the Address and Zip Code, with whitespace and special characters removed.
				// IF Address or Zip Code is unknown, use the FinancialInstitutionDefault code
				//--------------------------------------------------------------------------
				if (sarData[SARDATA._2B_57_ADDRESS.ordinal()].equals(translateString("unknown")) == false
					&& sarData[SARDATA._2B_60_ZIP.ordinal()].equals(translateString("unknown")) == false 
					)
				{
					String financialInstitutionAddress = sarData[SARDATA._2B_57_ADDRESS.ordinal()];
					String financialInstitutionZipCode = sarData[SARDATA._2B_60_ZIP.ordinal()];
					// Example: address A-1 B and ZIP C 2 give FinancialInstitituionA-1 BC 2, which
					// becomes FinancialInstitituionA1BC2 once the non-word characters are removed.
					// The key has to match an element name in the code list exactly.
					String sBuffer = "FinancialInstitituion" + financialInstitutionAddress + financialInstitutionZipCode;
					String financialInstitutionXMLKey = sBuffer.replaceAll("\\W+",""); // clear out any whitespace or special characters		
					// The code is the inner text of the first element with that name. If nothing
					// matches, the 10-wide column is blank.
					String financialInstitutionCode = loadXMLSectionElement(financialInstitutionXMLKey, docFinancialCodes); 
					sarData[SARDATA._2B_FINANCIAL_INSTITUTION_LOCATION_CODE.ordinal()] = financialInstitutionCode;
				}
				else // set as default Financial Institution Code
				{
					// Used when either the address or the ZIP is the word unknown.
					String financialInstitutionDefault = loadXMLSectionElement("FinancialInstitutionDefault", docFinancialCodes);
					sarData[SARDATA._2B_FINANCIAL_INSTITUTION_LOCATION_CODE.ordinal()] = financialInstitutionDefault;
				}
				//--------------------------------------------------------------------------
				// Branch Code - Type 2C Record - determine branch code for Type 2C Record
				// The code is looked up under a key built from "Branch" followed by
				// the branch Address and Zip Code, with whitespace and special characters removed.
				//--------------------------------------------------------------------------
				String branchAddress = sarData[SARDATA._2C_65_BRANCH_OR_OFFICE_ADDRESS.ordinal()];
				String branchZipCode = sarData[SARDATA._2C_69_BRANCH_OR_OFFICE_ZIP.ordinal()];
				// The branch key has no default, so a branch that does not match gets an empty
				// code. The 2C values are used in raw form, before WriteFinCEN strips the ZIP.
				String sBuffer = "Branch" + branchAddress + branchZipCode;
				String branchXMLKey = sBuffer.replaceAll("\\W+",""); // clear out any whitespace or special characters		
				String branchCode = loadXMLSectionElement(branchXMLKey, docFinancialCodes); 
				sarData[SARDATA._2C_BRANCH_OR_OFFICE_LOCATION_CODE.ordinal()] = branchCode;
			}
			
			// Everything for this case is written in a single pass. Any exception thrown before
			// this point fails the batch before the case has any output lines.
			WriteFinCEN(sequenceNumber, maxEntries, bwFile, sarData);

	 	}	catch (Exception e) {
	 		e.printStackTrace();
	 		// Wrapping the failure in an unchecked exception lets it pass the IOException handler
	 		// in generateBatch and reach its RuntimeException handler.
	 		throw new IllegalStateException("The SAR data of case " + caseId + " cannot be written to the batch file", e);
	 	}
	}

	/**
	 * Writes one case's columns in SARDATA order, each padded or cut to its width by writeFile. A
	 * CRLF is written before every record id except 1A, so a case's lines follow straight after
	 * the previous case's lines. Whole records are dropped by branches that skip every column of
	 * that record, including its id.
	 */
	private void WriteFinCEN(int sequenceNumber, int maxEntries, BufferedWriter bwFile, String[] sarData) {
		// output the transactions
		try {
	        // The branch order matters: the tests that drop a whole record come before the
	        // record-id branch, so a dropped record writes neither its CRLF nor its id.
	        for (SARDATA s : SARDATA.values()) {

				if (sequenceNumber > 0 && s.record.equals("1A")) {
					continue; // only run 1A record on first sequence number
				}
	    		// The 1A ZIP goes through writeZipCode and the 1A phone number through
	    		// writePhoneNumber; other 1A text is written as it was read.
	    		if (s == SARDATA._1A_ZIP) {
	            	writeZipCode(bwFile, sarData[s.ordinal()], s.length);
	        	}
	    		else 
				if (s == SARDATA._1A_PHONE_NUMBER) {
	            	writePhoneNumber(bwFile, sarData[s.ordinal()], s.length);
	        	}
	    		else 
				if (s == SARDATA._2A_78_PRIMARY_FEDERAL_REGULATOR) 
				{
	            	String sOutputCode = "";
			    	// The regulator text is matched by prefix, and every test runs, so a later
			    	// match overwrites an earlier one. No match writes blanks in the 2-wide
			    	// column.
			    	if (sarData[s.ordinal()].startsWith(translateString("Commodities Future Trading Commission"))) { sOutputCode = "A"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("Federal Reserve Board"))) { sOutputCode = "B"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("Federal Deposit Insurance Corporation"))) { sOutputCode = "C"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("Internal Revenue Service"))) { sOutputCode = "D"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("National Credit Union Administration"))) { sOutputCode = "E"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("Office of the Comptroller of the Currency"))) { sOutputCode = "F"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("Securities and Exchange Commission"))) { sOutputCode = "G"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("Federal Housing Finance Agency"))) { sOutputCode = "H"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("Not Applicable"))) { sOutputCode = "Z"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
				}
	    		else 
				if (s == SARDATA._2A_81_TIN_TYPE) 
				{
	            	String sOutputCode = "";
			    	// Exact text match: EIN is A, SSN-ITIN is B, Foreign is C, and anything else
			    	// is written blank.
			    	if (sarData[s.ordinal()].equals(translateString("EIN"))) { sOutputCode = "A"; }
			    	if (sarData[s.ordinal()].equals(translateString("SSN-ITIN"))) { sOutputCode = "B"; }
			    	if (sarData[s.ordinal()].equals(translateString("Foreign"))) { sOutputCode = "C"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
				}
	    		else 
				if (s == SARDATA._2A_82_TYPE_OF_FINANCIAL_INSTITUTION) 
				{
			    	String sOutputCode = "";
			    	// Exact text match from A to G, with Other as Z. An unknown label is written
			    	// blank.
			    	if (sarData[s.ordinal()].equals(translateString("Casino/Card Club"))) { sOutputCode = "A"; }
			    	if (sarData[s.ordinal()].equals(translateString("Depository Institution"))) { sOutputCode = "B"; }
			    	if (sarData[s.ordinal()].equals(translateString("Insurance Company"))) { sOutputCode = "C"; }
			    	if (sarData[s.ordinal()].equals(translateString("MSB"))) { sOutputCode = "D"; }
			    	if (sarData[s.ordinal()].equals(translateString("Securities/Futures"))) { sOutputCode = "E"; }
			    	if (sarData[s.ordinal()].equals(translateString("Loan or Finance Company"))) { sOutputCode = "F"; }
			    	if (sarData[s.ordinal()].equals(translateString("Housing GSE"))) { sOutputCode = "G"; }
			    	if (sarData[s.ordinal()].equals(translateString("Other"))) { sOutputCode = "Z"; }
			    	writeFile(bwFile, sOutputCode, s.length);
				}
	    		else 
				if (s == SARDATA._2A_84_FINANCIAL_INSTITUTION_ID_TYPE) 
				{
	            	String sOutputCode = "";
			    	// Matched by prefix in the same way as the regulator, giving A to G or a
			    	// blank.
			    	if (sarData[s.ordinal()].startsWith(translateString("Central Registration Depository"))) { sOutputCode = "A"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("Investment Adviser Registration Depository"))) { sOutputCode = "B"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("National Futures Association"))) { sOutputCode = "C"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("Research, Statistics, Supervision and Discount"))) { sOutputCode = "D"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("Securities and Exchange Commission"))) { sOutputCode = "E"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("National Association of Insurance Commissioners"))) { sOutputCode = "F"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("Mortgage"))) { sOutputCode = "G"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
				}
	    		else 
				if (s == SARDATA._2A_88_ZIP) 
				{
	            	writeZipCode(bwFile, sarData[s.ordinal()], s.length);
				}
	    		else 
				if (s == SARDATA._2B_47_TYPE_OF_FINANCIAL_INSTITUTION) 
				{
			    	String sOutputCode = "";
			    	if (sarData[s.ordinal()].equals(translateString("Casino/Card Club"))) { sOutputCode = "A"; }
			    	if (sarData[s.ordinal()].equals(translateString("Depository Institution"))) { sOutputCode = "B"; }
			    	if (sarData[s.ordinal()].equals(translateString("Insurance Company"))) { sOutputCode = "C"; }
			    	if (sarData[s.ordinal()].equals(translateString("MSB"))) { sOutputCode = "D"; }
			    	if (sarData[s.ordinal()].equals(translateString("Securities/Futures"))) { sOutputCode = "E"; }
			    	if (sarData[s.ordinal()].equals(translateString("Loan or Finance Company"))) { sOutputCode = "F"; }
			    	if (sarData[s.ordinal()].equals(translateString("Housing GSE"))) { sOutputCode = "G"; }
			    	if (sarData[s.ordinal()].equals(translateString("Other"))) { sOutputCode = "Z"; }
			    	writeFile(bwFile, sOutputCode, s.length);
				}
	    		else 
				if (s == SARDATA._2B_48_PRIMARY_FEDERAL_REGULATOR) 
				{
	            	String sOutputCode = "";
			    	if (sarData[s.ordinal()].startsWith(translateString("Commodities Future Trading Commission"))) { sOutputCode = "A"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("Federal Reserve Board"))) { sOutputCode = "B"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("Federal Deposit Insurance Corporation"))) { sOutputCode = "C"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("Internal Revenue Service"))) { sOutputCode = "D"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("National Credit Union Administration"))) { sOutputCode = "E"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("Office of the Comptroller of the Currency"))) { sOutputCode = "F"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("Securities and Exchange Commission"))) { sOutputCode = "G"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("Federal Housing Finance Agency"))) { sOutputCode = "H"; }
			    	if (sarData[s.ordinal()].startsWith(translateString("Not Applicable"))) { sOutputCode = "Z"; }
			    	writeFile(bwFile, sOutputCode, s.length);
				}
	    		else
				if (s == SARDATA._2B_49_TYPE_OF_GAMING_INSTITUTION)	
				{
		    		String sOutputCode = "";
		    		// Other is the value processXML stores here when an other text was given.
		    		if(sarData[s.ordinal()].equals(translateString("StateLicensedCasinoOption"))) {sOutputCode = "A";}
			    	if(sarData[s.ordinal()].equals(translateString("TribalAuthorisedCasinoOption"))) { sOutputCode = "B"; }
			    	if(sarData[s.ordinal()].equals(translateString("CardClubOption"))) { sOutputCode = "C"; }
			    	if(sarData[s.ordinal()].equals(translateString("Other"))) { sOutputCode = "Z"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
	    		}
				else
				if (s == SARDATA._2B_52_FINANCIAL_INSTITUTION_ROLE_IN_TRANSACTION)	
				{
		    		String sOutputCode = "";
		    		// Role codes: selling A, paying B, both C, and otherwise blank.
		    		if(sarData[s.ordinal()].equals(translateString("SellingLocation"))) {sOutputCode = "A";}
			    	if(sarData[s.ordinal()].equals(translateString("PayingLocation"))) { sOutputCode = "B"; }
			    	if(sarData[s.ordinal()].equals(translateString("BothOption"))) { sOutputCode = "C"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
	    		}
				else
				if (s == SARDATA._2B_51_FINANCIAL_INSTITUTION_IDENTIFICATION_TYPE)	
				{
	    			String sOutputCode = "";
	    			if (sarData[s.ordinal()].startsWith(translateString("Central Registration Depository"))) { sOutputCode = "A"; }
				    if (sarData[s.ordinal()].startsWith(translateString("Investment Adviser Registration Depository"))) { sOutputCode = "B"; }
				    if (sarData[s.ordinal()].startsWith(translateString("National Futures Association"))) { sOutputCode = "C"; }
				    if (sarData[s.ordinal()].startsWith(translateString("Research, Statistics, Supervision and Discount"))){ sOutputCode = "D";}
				    if (sarData[s.ordinal()].startsWith(translateString("Securities and Exchange Commission"))) { sOutputCode = "E"; }
				    if (sarData[s.ordinal()].startsWith(translateString("National Association of Insurance Commissioners"))){ sOutputCode = "F"; }
				    if (sarData[s.ordinal()].startsWith(translateString("Mortgage"))) { sOutputCode = "G"; }
				    writeFile(bwFile, sOutputCode, s.length); 
	    		}
				else
				if (s == SARDATA._2B_53_LEGAL_NAME_OF_FINANCIAL_INSTITUTION_UNKNOWN)
				{	// Recode check field - which is 'true' if Unknown to 'X'
					String sOutputCode = "";
			    	if (sarData[s.ordinal()].equals(translateString("true"))) { sOutputCode = "X"; }
			    	writeFile(bwFile, sOutputCode, s.length);
				}
	    		else
				if (s == SARDATA._2B_55_TIN)
				{	// An 'unknown' TIN is written blank and flagged in the TIN_UNKNOWN field
			    	// The TIN_UNKNOWN flag set here is written a few columns later, because it
			    	// follows the TIN in SARDATA.
			    	if (sarData[s.ordinal()].equals(translateString("unknown"))) // For TIN only
					{
							sarData[SARDATA._2B_55_TIN_UNKNOWN.ordinal()] = "X";
		    				writeFile(bwFile, "", s.length);
					}
			    	else
			    	{
			    		writeFile(bwFile, sarData[s.ordinal()], s.length);
			    	}
				}
	    		else
				if (s == SARDATA._2B_56_TIN_TYPE)
				{	// Recode TIN type
		    		String sOutputCode = "";
			    	if(sarData[s.ordinal()].equals(translateString("EIN"))) { sOutputCode = "A"; }
			    	if(sarData[s.ordinal()].equals(translateString("SSN-ITIN"))) { sOutputCode = "B"; }
			    	if(sarData[s.ordinal()].equals(translateString("Foreign"))) { sOutputCode = "C"; }
			    	writeFile(bwFile, sOutputCode, s.length);
				}
	    		else
				if (s == SARDATA._2B_57_ADDRESS)
				{	// An 'unknown' address is written blank and flagged in the ADDRESS_UNKNOWN field
			    	// Clearing the column keeps the word unknown out of the output. processXML has
			    	// already used the raw value when it built the location code key.
			    	if (sarData[s.ordinal()].equals(translateString("unknown"))) { // For Address only
			    		sarData[s.ordinal()] = "";
		    			sarData[SARDATA._2B_57_ADDRESS_UNKNOWN.ordinal()] = "X";
			    	} 
			    	writeFile(bwFile, sarData[s.ordinal()], s.length);
				}
	    		else
				if (s == SARDATA._2B_58_CITY)
				{	// An 'unknown' city is written blank and flagged in the CITY_UNKNOWN field
			    	if (sarData[s.ordinal()].equals(translateString("unknown"))) { // For City only
			    		sarData[s.ordinal()] = "";
		    			sarData[SARDATA._2B_58_CITY_UNKNOWN.ordinal()] = "X";
			    	} 
			    	writeFile(bwFile, sarData[s.ordinal()], s.length);
				}
	    		else
				if (s == SARDATA._2B_60_ZIP)
				{	// An 'unknown' ZIP is written blank and flagged in the ZIP_UNKNOWN field
			    	// A known ZIP goes through writeZipCode. An unknown ZIP is cleared, flagged,
			    	// and written as blanks.
			    	if (sarData[s.ordinal()].equals(translateString("unknown")) == false) // For ZIP only
					{
						writeZipCode(bwFile, sarData[s.ordinal()], s.length);	
					}
					else
					{
			    		sarData[s.ordinal()] = "";
		    			sarData[SARDATA._2B_60_ZIP_UNKNOWN.ordinal()] = "X";
		    			writeFile(bwFile, sarData[s.ordinal()], s.length);
					}
				}
	    		else
				if (s == SARDATA._2B_61_COUNTRY)
				{	// An 'unknown' country is written blank and flagged in the COUNTRY_UNKNOWN field
			    	if (sarData[s.ordinal()].equals(translateString("unknown"))) // For Country only
					{
			    		sarData[s.ordinal()] = "";
		    			sarData[SARDATA._2B_61_COUNTRY_UNKNOWN.ordinal()] = "X";
					} 
			    	writeFile(bwFile, sarData[s.ordinal()], s.length);
				}
	    		else
				if (s == SARDATA._2B_63_LOSS_TO_FINANCIAL_INSTITUTION) 
				{
	            	String sInput = sarData[s.ordinal()];
	            	// A 1 to 15 character value must parse as a long, and is written zero-padded
	            	// to 15. An empty or longer value is written as text, padded or cut. A
	            	// non-numeric short value throws out of this loop after earlier columns have
	            	// already been written, and the batch fails.
	            	if (sInput.length() > 0 && sInput.length() <= s.length)
	            	{
	                	long lossToFinancialInstitution = Long.parseLong(sInput);
	                    String sOutput = convertLongIntegerFormat(lossToFinancialInstitution, s.length ); 
	                    writeFile(bwFile, sOutput, s.length);
        			}
	            	else
	            	{
	            		writeFile(bwFile, sInput, s.length);
	            	}
	    		}
	    		else
				if (s == SARDATA._2B_65_NO_BRANCH_ACTIVITY)	
				{	// Recode check field - which is 'true' if there is no branch activity
		    		// The raw true value stays in sarData, and the 2C test below reads it for each
		    		// 2C column.
		    		String sOutputCode = "";
			    	if(sarData[s.ordinal()].equals(translateString("true"))) { sOutputCode = "X"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
	    		}
				else
				if (s.record == "2C" && sarData[SARDATA._2B_65_NO_BRANCH_ACTIVITY.ordinal()].equals(translateString("true")))	
				{	// Type 2C record is omitted when there is no branch activity
				}
				else
				if (s == SARDATA._2C_64_BRANCH_ROLE_IN_TRANSACTION)
				{
		    		// Branch role codes: selling A, paying B, both C, and otherwise blank.
		    		String sOutputCode = "";
		    		if(sarData[s.ordinal()].equals(translateString("SellingLocationBranch"))) {sOutputCode = "A";}
			    	if(sarData[s.ordinal()].equals(translateString("PayingLocationBranch"))) { sOutputCode = "B"; }
			    	if(sarData[s.ordinal()].equals(translateString("BothOptionBranch"))) { sOutputCode = "C"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
	    		}
				else
				if (s == SARDATA._2C_69_BRANCH_OR_OFFICE_ZIP)
				{
					writeZipCode(bwFile, sarData[s.ordinal()], s.length);	
				}
				else
				if (s == SARDATA._3A_01_TYPE_OF_FILING_INITIAL) // only run one of the filing type fields
				{	// Recode check fields - which is 'true' if Initial Report
		    		String sOutputCode = "";
			    	
		    		// Initial gives A and corrected gives B. Corrected is tested second, so it
		    		// wins when both are true.
		    		if(sarData[SARDATA._3A_01_TYPE_OF_FILING_INITIAL.ordinal()].equals(translateString("true"))) { sOutputCode = "A"; }
			    	
		    		if(sarData[SARDATA._3A_01_TYPE_OF_FILING_CORRECT.ordinal()].equals(translateString("true"))) { sOutputCode = "B"; }
			    	
			    	writeFile(bwFile, sOutputCode, s.length); 
	    		}
				else
				if (s == SARDATA._3A_01_TYPE_OF_FILING_CORRECT) // skip this field
				{
				}
				else
				if (s == SARDATA._3A_01_CONTINUING_ACITIVITY_REPORT)
				{	// Recode check field - which is 'true' for a continuing activity report
		    		String sOutputCode = "";
			    	// Continuing gives C in its own column.
			    	if(sarData[s.ordinal()].equals(translateString("true"))) { sOutputCode = "C"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
	    		}
				else
				if (s == SARDATA._3A_01_JOINT_REPORT)
				{
		    		String sOutputCode = "";
			    	// Joint gives D in its own column.
			    	if (sarData[s.ordinal()].equals(translateString("true"))) { sOutputCode = "D"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
	    		}
				else
				if (s == SARDATA._3A_01_PRIOR_REPORT_DOCUMENT_CONTROL_NUMBER) 
				{
	            	if (sarData[s.ordinal()].length() > 0)
	            	{
	            		// A non-numeric value throws here as well, and the batch fails. An
	            		// all-zero number is written as 14 zeros. Any other number is written as
	            		// the original text.
	            		long controlNumber = Long.parseLong(sarData[s.ordinal()]);
	            		if (controlNumber == 0) {
		                    String sOutput = convertLongIntegerFormat(controlNumber, s.length ); 
		                    writeFile(bwFile, sOutput, s.length);
		            		continue;
	            		}
	            	}
	            	writeFile(bwFile, sarData[s.ordinal()], s.length);
				}
				else
				if (s == SARDATA._3A_27_DATE_OR_RANGE_OF_SUSPICIOUS_ACTIVITY_FROM) {
		            // convertDateFormat reorders year-first text into month, day, year. Text
		            // shorter than 10 characters gives blanks.
		            writeFile(bwFile, convertDateFormat(sarData[s.ordinal()]), s.length);
		        }
				else
				if (s == SARDATA._3A_27_DATE_OR_RANGE_OF_SUSPICIOUS_ACTIVITY_TO) {
		            writeFile(bwFile, convertDateFormat(sarData[s.ordinal()]), s.length);
				}
				else
				if (s == SARDATA._3A_28_CUMULATIVE_AMOUNT) 
				{
					// For a continuing report whose amount is flagged as unknown or none, a single
					// 0 is written left-aligned: a 0 followed by 14 spaces.
					if (sarData[SARDATA._3A_01_CONTINUING_ACITIVITY_REPORT.ordinal()].equals(translateString("true")) 
						&& sarData[SARDATA._3A_26_AMOUNT_UNKNOWN_OR_NO_AMOUNT_INVOLVED.ordinal()].length() > 0)
					{
						writeFile(bwFile, "0", s.length);
		            	continue;
					}
					
	        		// Otherwise the same rule as the loss amount applies: 1 to 15 characters are
	        		// parsed as a long and padded with zeros, a value that does not parse fails
	        		// the batch, and an empty value is written as blanks.
	        		if (sarData[s.ordinal()].length() > 0
	        			&& sarData[s.ordinal()].length() <= s.length)
	        		{
		        		long cumulativeAmount = Long.parseLong(sarData[s.ordinal()]);
		                String sOutput = convertLongIntegerFormat(cumulativeAmount, s.length ); 
		                writeFile(bwFile, sOutput, s.length);
		        	}
	        		else
	        		{
	        			writeFile(bwFile, sarData[s.ordinal()], s.length);
	        		}
	        	}
				else
				if (s == SARDATA._3A_95_LE_CONTACT_DATE) {
		            writeFile(bwFile, convertDateFormat(sarData[s.ordinal()]), s.length);
				}
	    		else
				if (s == SARDATA._3A_98_DATE_FILED) {
		            writeFile(bwFile, convertDateFormat(sarData[s.ordinal()]), s.length);
				}
				else
				if (s.record == "3B" && sarData[SARDATA._3B_41_COMMODITY_TYPE.ordinal()].length() == 0)
				{/*record omitted*/}
	    		else
				if (s.record == "3C" && sarData[SARDATA._3C_42_PRODUCT_INSTRUMENT_DESCRIPTION.ordinal()].length() == 0)
				{/*record omitted*/}
	    		else
				if (s.record == "3D" && sarData[SARDATA._3D_43_MARKET_WHERE_TRADED.ordinal()].length() == 0)
				{/*record omitted*/}
	    		else
				if (s.record == "3E" && sarData[SARDATA._3E_44_IP_ADDRESS.ordinal()].length() == 0)
				{/*record omitted*/}
	    		else
				if (s.record == "3F" && sarData[SARDATA._3F_44_CUSIP_NUMBER.ordinal()].length() == 0)
				{/*record omitted*/}
	    		else
				if (s == SARDATA._4A_02A_IF_ENTITY)	
				{
		    		// These check fields write A for true here and B for the next field; any other
		    		// value is written blank.
		    		String sOutputCode = "";
			    	if(sarData[s.ordinal()].equals(translateString("true"))) { sOutputCode = "A"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
	    		}
				else
				if (s == SARDATA._4A_02B_IF_ALL_CRITICAL_SUBJECT_INFORMATION_IS_UNAVAILABLE)	
				{
		    		String sOutputCode = "";
			    	if(sarData[s.ordinal()].equals(translateString("true"))) { sOutputCode = "B"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
	    		}
				else
				if (s == SARDATA._4A_03_INDIVIDUALS_LAST_NAME_OR_ENTITYS_LEGAL_NAME_UNKNOWN)
				{	// Recode check field - which is 'true' if Unknown
					String sOutputCode = "";
			    	if(sarData[s.ordinal()].equals(translateString("true"))) { sOutputCode = "X"; }
			    	writeFile(bwFile, sOutputCode, s.length);
				}
				else
				if (s == SARDATA._4A_04_FIRST_NAME_UNKNOWN)
				{	// Recode check field - which is 'true' if Unknown
					String sOutputCode = "";
			    	if(sarData[s.ordinal()].equals(translateString("true"))) { sOutputCode = "X"; }
			    	writeFile(bwFile, sOutputCode, s.length);
				}
				else
				if (s == SARDATA._4A_05A_GENDER)	
				{
		    		String sOutputCode = "";
		    		// Male A, Female B, Unknown C, and any other text blank.
		    		if(sarData[s.ordinal()].equals(translateString("Male"))) {sOutputCode = "A";}
			    	if(sarData[s.ordinal()].equals(translateString("Female"))) { sOutputCode = "B"; }
			    	if(sarData[s.ordinal()].equals(translateString("Unknown"))) { sOutputCode = "C"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
	    		}
				else
				if (s == SARDATA._4A_07_NAICS_CODE)	
				{
		    		// For example, a label ending in (123456) gives 123456.
		    		String sOutputCode = extractNAICSCode(sarData[s.ordinal()]);
			    	writeFile(bwFile, sOutputCode, s.length); 
	    		}
				else
				if (s == SARDATA._4A_14_TIN_UNKNOWN)
				{	// Recode check field - which is 'true' if Unknown
		    		String sOutputCode = "";
			    	if(sarData[s.ordinal()].equals(translateString("true"))) { sOutputCode = "X"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
				}
	    		else
				if (s == SARDATA._4A_14_TIN_TYPE)
				{
		    		String sOutputCode = "";
			    	if(sarData[s.ordinal()].equals(translateString("EIN"))) { sOutputCode = "A"; }
			    	if(sarData[s.ordinal()].equals(translateString("SSN-ITIN"))) { sOutputCode = "B"; }
			    	if(sarData[s.ordinal()].equals(translateString("Foreign"))) { sOutputCode = "C"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
	    		}
				else
				if (s == SARDATA._4A_15_FORM_OF_IDENTIFICATION_FOR_SUBJECT_UNKNOWN)
				{	// Recode check field - which is 'true' if Unknown
					String sOutputCode = "";
			    	if(sarData[s.ordinal()].equals(translateString("true"))) { sOutputCode = "X"; }
			    	writeFile(bwFile, sOutputCode, s.length);
				}
	    		else
				if (s == SARDATA._4A_16_DATE_OF_BIRTH)	
				{
		            writeFile(bwFile, convertDateFormat(sarData[s.ordinal()]), s.length);
	    		}
				else
				if (s == SARDATA._4A_16_DATE_OF_BIRTH_UNKNOWN)
				{	// Recode check field - which is 'true' if Unknown
					String sOutputCode = "";
			    	if(sarData[s.ordinal()].equals(translateString("true"))) { sOutputCode = "X"; }
			    	writeFile(bwFile, sOutputCode, s.length);
				}
	    		else
				if (s == SARDATA._4A_20_CORROBORATIVE_STATEMENT_TO_FILER)
				{
					String sOutputCode = "";
			    	// Yes gives A, No gives B, and anything else is blank.
			    	if(sarData[s.ordinal()].equals(translateString("Yes"))) { sOutputCode = "A"; }
			    	if(sarData[s.ordinal()].equals(translateString("No"))) { sOutputCode = "B"; }
			    	writeFile(bwFile, sOutputCode, s.length);
	    		}
				else
				if (s == SARDATA._4A_24_NO_KNOWN_ACCOUNT_INVOLVED)
				{	// Recode check field - which is 'true' if no account is known
					String sOutputCode = "";
			    	if(sarData[s.ordinal()].equals(translateString("true"))) { sOutputCode = "X"; }
			    	writeFile(bwFile, sOutputCode, s.length);
				}
	    		else
				if (s == SARDATA._4A_25_SUBJECT_ROLE_IN_SUSPICIOUS_ACTIVITY)
				{
					String sOutputCode = "";
			    	// Purchaser/Sender A, Payee/Receiver B, Both C.
			    	if(sarData[s.ordinal()].equals(translateString("Purchaser/Sender"))) { sOutputCode = "A"; }
			    	if(sarData[s.ordinal()].equals(translateString("Payee/Receiver"))) { sOutputCode = "B"; }
			    	if(sarData[s.ordinal()].equals(translateString("Both"))) { sOutputCode = "C"; }
			    	writeFile(bwFile, sOutputCode, s.length);
	    		}
				else
				if (s.record == "4B"
					&& sarData[SARDATA._4B_08_ADDRESS_UNKNOWN.ordinal()].equals(translateString("true"))
					&& sarData[SARDATA._4B_09_CITY_UNKNOWN.ordinal()].equals(translateString("true"))
					&& sarData[SARDATA._4B_10_STATE_UNKNOWN.ordinal()].equals(translateString("true"))
					&& sarData[SARDATA._4B_11_ZIP_UNKNOWN.ordinal()].equals(translateString("true"))
					&& sarData[SARDATA._4B_12_COUNTRY_UNKNOWN.ordinal()].equals(translateString("true")))
				{/*record omitted*/}
				else
				if (s == SARDATA._4B_08_ADDRESS_UNKNOWN) // Recode check field - which is 'true' if Unknown
				{
					// These flags are reached only when at least one of the five is not true,
					// because all five true drops 4B above.
					String sOutputCode = "";
			    	if(sarData[s.ordinal()].equals(translateString("true"))) { sOutputCode = "X"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
				}
	    		else
				if (s == SARDATA._4B_09_CITY_UNKNOWN) // Recode check field - which is 'true' if Unknown
				{
					String sOutputCode = "";
			    	if(sarData[s.ordinal()].equals(translateString("true"))) { sOutputCode = "X"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
				}
	    		else
				if (s == SARDATA._4B_10_STATE_UNKNOWN) // Recode check field - which is 'true' if Unknown
				{
					String sOutputCode = "";
			    	if(sarData[s.ordinal()].equals(translateString("true"))) { sOutputCode = "X"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
				}
	    		else
				if (s == SARDATA._4B_11_ZIP) 
				{
	            	writeZipCode(bwFile, sarData[s.ordinal()], s.length);
				}
	    		else
				if (s == SARDATA._4B_11_ZIP_UNKNOWN) // Recode check field - which is 'true' if Unknown
				{
					String sOutputCode = "";
			    	if(sarData[s.ordinal()].equals(translateString("true"))) { sOutputCode = "X"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
				}
	    		else
				if (s == SARDATA._4B_12_COUNTRY_UNKNOWN) // Recode check field - which is 'true' if Unknown
				{
					String sOutputCode = "";
			    	if(sarData[s.ordinal()].equals(translateString("true"))) { sOutputCode = "X"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
				}
	    		else
				if (s.record == "4C"
					&&
					(sarData[SARDATA._4A_15_FORM_OF_IDENTIFICATION_FOR_SUBJECT_UNKNOWN.ordinal()].equals(translateString("true"))
						|| 
					   (sarData[SARDATA._4C_15_FORM_OF_IDENTIFICATION.ordinal()].length() == 0
				        && sarData[SARDATA._4C_15_FORM_OF_IDENTIFICATION_NUMBER.ordinal()].length() == 0
						&& sarData[SARDATA._4C_15_SUBJECT_IDENTIFICATION_ISSUING_STATE.ordinal()].length() == 0 
						&& sarData[SARDATA._4C_15_SUBJECT_IDENTIFICATION_ISSUING_COUNTRY.ordinal()].length() == 0 
						&& sarData[SARDATA._4C_15_SUBJECT_IDENTIFICATION_ISSUING_OTHER.ordinal()].length() == 0)))
				{/*record omitted*/}
				else
				if (s == SARDATA._4C_15_FORM_OF_IDENTIFICATION)	
				{
		    		// The code starts at Z, so any identification text other than the three listed
		    		// is coded Z. That includes an empty value when other 4C columns are present.
		    		String sOutputCode = "Z";
			    	if(sarData[s.ordinal()].equals(translateString("Driver's license/State ID"))) { sOutputCode = "A"; }
			    	if(sarData[s.ordinal()].equals(translateString("Passport"))) { sOutputCode = "B"; }
			    	if(sarData[s.ordinal()].equals(translateString("Alien Registration"))) { sOutputCode = "C"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
	    		}
				else
				if (s.record == "4D" && sarData[SARDATA._4D_06_ALTERNATE_NAME.ordinal()].length() == 0)
				{/*record omitted*/}
				else
				if (s.record == "4E" && sarData[SARDATA._4E_18_PHONE_NUMBER.ordinal()].length() == 0)
				{/*record omitted*/}
				else
				if (s == SARDATA._4E_17_PHONE_NUMBER_TYPE)
				{
					String sOutputCode = "";
			    	// Home A, Work B, Mobile C, Fax D, and otherwise blank.
			    	if(sarData[s.ordinal()].equals(translateString("Home"))) { sOutputCode = "A"; }
			    	if(sarData[s.ordinal()].equals(translateString("Work"))) { sOutputCode = "B"; }
			    	if(sarData[s.ordinal()].equals(translateString("Mobile"))) { sOutputCode = "C"; }
			    	if(sarData[s.ordinal()].equals(translateString("Fax"))) { sOutputCode = "D"; }
			    	writeFile(bwFile, sOutputCode, s.length);
				}
				else
				if (s.record == "4F" && sarData[SARDATA._4F_19_EMAIL_ADDRESS.ordinal()].length() == 0)
				{/*record omitted*/}
				else
				if (s.record == "4G" && sarData[SARDATA._4G_19_WEBSITE_ADDRESS.ordinal()].length() == 0)
				{/*record omitted*/}
				else
				if (s.record == "4H" && sarData[SARDATA._4H_21_RELATIONSHIP_OF_THE_SUBJECT_TO_AN_INSTITUTION.ordinal()].length() == 0)
				{/*record omitted*/}
				else
				if (s == SARDATA._4H_22_STATUS_OF_SUBJECT_RELATIONSHIP_TO_INSTITUTION)	
				{
		    		String sOutputCode = "";
		    		// Relationship status codes A to D, and otherwise blank.
		    		if(sarData[s.ordinal()].equals(translateString("Relationship continues"))) { sOutputCode = "A"; }
			    	if(sarData[s.ordinal()].equals(translateString("Terminated"))) { sOutputCode = "B"; }
			    	if(sarData[s.ordinal()].equals(translateString("Suspended/barred"))) { sOutputCode = "C"; }
			    	if(sarData[s.ordinal()].equals(translateString("Resigned"))) { sOutputCode = "D"; }
			    	writeFile(bwFile, sOutputCode, s.length); 
	    		}
				else
				if (s == SARDATA._4H_23_ACTION_DATE)	
				{
					// Written in month, day, year order like the other dates.
					writeFile(bwFile, convertDateFormat(sarData[s.ordinal()]), s.length); 
				}
				else
				if (s.record == "4I"
					&&
					(sarData[SARDATA._4A_24_NO_KNOWN_ACCOUNT_INVOLVED.ordinal()].equals(translateString("true"))
							|| 
					   (sarData[SARDATA._4I_24_FINANCIAL_INSTITUTION_TIN.ordinal()].length() == 0
				        && sarData[SARDATA._4I_24_ACCOUNT_NUMBER_RELATED_TO_SUBJECT.ordinal()].length() == 0))
				)
				{/*record omitted*/}
				else
				if (s == SARDATA._4I_24_NON_US_FINANCIAL_INSTITUTION)
				{	// Recode check field - which is 'true' for a non-US institution
					String sOutputCode = "";
			    	if(sarData[s.ordinal()].equals(translateString("true"))) { sOutputCode = "X"; }
			    	writeFile(bwFile, sOutputCode, s.length);
				}
	    		else
				if (s == SARDATA._4I_24_ACCOUNT_CLOSED)
				{	// Recode check field - which is 'true' if the account is closed
					String sOutputCode = "";
			    	if(sarData[s.ordinal()].equals(translateString("true"))) { sOutputCode = "X"; }
			    	writeFile(bwFile, sOutputCode, s.length);
				}
	    		else
				if (s.record.equals("9Z") && sequenceNumber < maxEntries - 1) // only run 9Z record on last sequence number
				{/*record omitted*/}
				else
				if (s.section.equals("System") && s.keyword.equals("Record")) // output Record Id
				{
					// Every record id except 1A is preceded by a CRLF. Writing it with width 2
					// writes the two characters exactly, so the file has no break after its last
					// line.
					if (s.record.equals("1A") == false)
					{
			    		writeFile(bwFile, "\r\n", 2);
					}
					writeFile(bwFile, s.record, s.length);
				}
				else
				if (s.section.equals("System") && s.keyword.equals("AttachmentIndicator")) // initialize but it cannot be set at the moment
				{
					writeFile(bwFile, "", s.length);	
				}
				else
				if (s.section.equals("System") && s.keyword.equals("Filler")) // initialize filler
				{
					writeFile(bwFile, "", s.length);	
				}
				else
				if (s.section.equals("System") && s.keyword.equals("UserField")) { // initialize user field
					
					// Only 1A carries a user field value, which comes from the transmitter file.
					if (s.record.equals("1A") && sarData[s.ordinal()].length() > 0)
					{
						writeFile(bwFile, sarData[s.ordinal()], s.length);
					}
					else
					{
						writeFile(bwFile, "", s.length);
					}
				}
				else
				{
					// The remaining columns are written as stored: plain text, codes built by
					// processXML, flags set earlier in this loop, and the System counts.
					writeFile(bwFile, sarData[s.ordinal()], s.length);
				}
	        }
	 	} 
	 	catch (IOException e) {
	 		// An IOException stops this case's output partway through and is only logged, so
	 		// generateBatch carries on with the next case.
	 		ASALogger.error(logger, "An error occurred while processing the SAR XML data", e);
	 	}
    	ASALogger.entering(logger, "SarFilingResourceImpl", "processXML");

 	}

 	
    /**
     * FileWriter truncates any existing file at this path and uses the default charset.
     */
    private BufferedWriter createBufferedFile(String sFileName) throws IOException {
		File file = new File(sFileName);
		BufferedWriter bwFile = new BufferedWriter(new FileWriter(file));
		return bwFile;
	}

    
    /**
     * Decodes three XML escapes, then pads the value with spaces and cuts it to exactly length
     * characters. Example: A&amp;B with length 5 becomes A&B followed by two spaces. A longer
     * value loses its tail.
     */
    private static void writeFile(BufferedWriter bwFile, String sBuffer, int length) throws IOException {
		String sFormat = "";
		String sFiller = "";
		String sOutput = "";

        // Serialised XML text keeps these three escapes, so they are turned back into characters
        // before padding. Otherwise "&amp;" would count as five characters of width.
        sFormat = sBuffer.replaceAll("&amp;", "&"); // translate escaped ampersand
        sFormat = sFormat.replaceAll("&lt;", "<"); // translate escaped less than
        sFormat = sFormat.replaceAll("&gt;", ">"); // translate escaped greater than
        
    	// A filler as long as the field means substring(0, length) never runs past the end, even
    	// for an empty value.
    	for (int i=0; i < length; i++){ sFiller = sFiller +  " "; }
        sOutput = sFormat + sFiller;
        bwFile.write(sOutput.substring(0, length));
	}
    
    
    private static void writeZipCode(BufferedWriter bwFile, String sBuffer, int length) throws IOException {
    	//--------------------------------------------------------------------------
    	// Determine the Zip Code to write out 
    	//--------------------------------------------------------------------------
		String sZipCode =  sBuffer.replaceAll("\\W+","");
		// Example: five digits, a dash and 0000 become nine characters, which are then cut to the
		// first five. A nine-character ZIP whose last four are anything else is kept whole.
		if (sZipCode.length() == 9) // check zip plus four
		{
			if (sZipCode.substring(5,9).equals("0000") || sZipCode.substring(5,9).equals("9999")) // ignore zip plus four for all zeroes or all nines
			{
				sZipCode = sZipCode.substring(0,5);
			}
		}
		
		//--------------------------------------------------------------------------
		// Write out the Zip Code 
		//--------------------------------------------------------------------------
		writeFile(bwFile, sZipCode, length);
	}
    
    
    private static void writePhoneNumber(BufferedWriter bwFile, String sBuffer, int length) throws IOException {
    	//--------------------------------------------------------------------------
    	// Write out only the digits of the telephone number 
    	//--------------------------------------------------------------------------
        String sDigits =  sBuffer.replaceAll("\\D+","");
        writeFile(bwFile, sDigits, length);
	}

    
    /**
     * Looks in each element of the root list for a child step section with the given name, then
     * takes the first descendant element named keyword and returns the value of its first child
     * node. It returns at the first matching section, so a second section with the same name is
     * never searched.
     */
    private String getElement(NodeList nodeRootList, String section, String keyword) {

		for (int s=0; s<nodeRootList.getLength() ; s++) {
    		
			Node nodeRootItem = nodeRootList.item(s);
			
            if(nodeRootItem.getNodeType() == Node.ELEMENT_NODE)
            {
            	NodeList nodeRoot_fields = nodeRootItem.getChildNodes();
            	
                for(int i=0; i<nodeRoot_fields.getLength(); i++){
                	
                    Node nodeSubItem = nodeRoot_fields.item(i);
                    
                    if(nodeSubItem.getNodeType() == Node.ELEMENT_NODE && nodeSubItem.getNodeName().equals(section))
                    {
                        Element nodeSubElement = (Element)nodeSubItem;
                        NodeList fields = nodeSubElement.getElementsByTagName(keyword);

                        Element nodeSubFieldName = (Element)fields.item(0);
                        
                        if (nodeSubFieldName != null)
                        {
	                        NodeList field = nodeSubFieldName.getChildNodes(); 
	                        
	                        if (field.getLength() > 0) return field.item(0).getNodeValue(); // named field always has zero (empty) or one entry
	                        return ""; // named field is empty
                        } else return ""; // no value exists for named field
                    }
                }
            }
    	}
		return ""; // no matching section was found in XML
	}
  
    
    private String convertDateFormat(String inputDate)
    {
        String outputDate = "";
        if (inputDate.length() >= 10)
        {
            // Characters 5 and 6 are the month, 8 and 9 the day, and 0 to 3 the year, so
            // YYYY-MM-DD text, with or without a time after it, gives MMDDYYYY. Anything shorter
            // than 10 characters gives an empty string.
            outputDate=inputDate.substring(5,7) + inputDate.substring(8,10) + inputDate.substring(0,4);
        }
        return outputDate;        
    }
    
    
    private static String convertLongIntegerFormat(long inputValue, int fieldLength)
    {
    	String sFiller =  "";
    	String sOutput =  "";
    	String sReturn =  "";
    	for (int i=0; i < fieldLength; i++){ sFiller = sFiller +  "0"; }
    	sOutput = sFiller + Long.toString(inputValue);
    	// Putting fieldLength zeros in front and keeping the last fieldLength characters
    	// right-aligns the number. Example: 42 with width 7 gives 0000042. A number with more
    	// digits than the width keeps only its rightmost digits, so 123456 with width 4 gives
    	// 3456.
    	sReturn = sOutput.substring(sOutput.length()-fieldLength);
    	return sReturn;
    }
    
    
    private static String convertIntegerFormat(int inputValue, int fieldLength)
    {
    	String sFiller =  "";
    	String sOutput =  "";
    	String sReturn =  "";
    	for (int i=0; i < fieldLength; i++){ sFiller = sFiller +  "0"; }
    	sOutput = sFiller + Integer.toString(inputValue);
    	// The same padding for int counts: 12 with width 7 gives 0000012.
    	sReturn = sOutput.substring(sOutput.length()-fieldLength);
    	return sReturn;
    }
    
    
	/**
	 * Loads the specified XML section from the source XML document into a new document.
	 * 
	 * @param xmlSection
	 * @param sourceDoc
	 * @return
	 * @throws Exception
	 */
	private org.w3c.dom.Document loadXMLSectionDoc(String xmlSection, org.w3c.dom.Document sourceDoc) throws Exception {
		// The section text, tags included, is parsed as a new document whose root is that section,
		// so later searches stay inside it.
		String xmlSectionResult = loadXMLSectionString(xmlSection, sourceDoc);
		if (xmlSectionResult.length() > 0) { // xml section found
			DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(xmlSectionResult)); 
			return builder.parse(is);
		}
		// Returns null when the section is absent. Callers that pass this result straight to
		// loadXMLSectionString throw a NullPointerException from DOMSource, and processXML's catch
		// then fails the batch.
		return null; // xml section not found
	}
	
    
	private String loadXMLSectionString(String xmlSection, org.w3c.dom.Document sourceDoc) throws Exception {
		
		// Every call serialises the whole document to text with an identity transformer, then cuts
		// out the first span from the opening tag to the closing tag by plain text search.
		DOMSource domSource = new DOMSource(sourceDoc);
		StringWriter stringWriter = new StringWriter();
	    StreamResult streamResult = new StreamResult(stringWriter);
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
	    Transformer transformer = transformerFactory.newTransformer();
	    transformer.transform(domSource, streamResult);
	    String xmlCode = stringWriter.toString();
		
	    String xmlSectionOpen = "<" + xmlSection + ">";
		String xmlSectionClose = "</" + xmlSection + ">";
		// The match is on the exact text of the opening tag, so an element with attributes or in
		// self-closing form is not found. The first opening tag and the first closing tag are
		// used, so when elements of the same name are nested, the span ends at the inner closing
		// tag.
		int xmlSectionStart = xmlCode.indexOf(xmlSectionOpen);
		int xmlSectionEnd = xmlCode.indexOf(xmlSectionClose) + xmlSectionClose.length();
		String xmlSectionResult = "";
		// Example: in the text <a><b>x</b></a> with name b, the start is 3 and the end is 7 + 4 =
		// 11, which gives <b>x</b>. If the tag is missing, the result is empty.
		if (xmlSectionStart >= 0 && xmlSectionStart <= xmlSectionEnd && xmlSectionEnd <= xmlCode.length()) { // check for within boundaries 
			xmlSectionResult = xmlCode.substring(xmlSectionStart, xmlSectionEnd);
		}
		
		return xmlSectionResult;
	}
	

	/**
	 * Loads the specified XML section from the source XML document into a new document.
	 * Returns just the element (no opening and closing tags) from that section
	 * 
	 * @param xmlSection
	 * @param sourceDoc
	 * @return
	 * @throws Exception
	 */
	private String loadXMLSectionElement(String xmlSection, org.w3c.dom.Document sourceDoc) throws Exception {
		String xmlString = loadXMLSectionString(xmlSection, sourceDoc);
		// Example: for <ab>xyz</ab>, indexOf(ab) is 1, so the start is 1 + 2 + 1 = 4, the first
		// character after the opening tag.
		int xmlElementStart = xmlString.indexOf(xmlSection) + xmlSection.length() + 1;
		// This subtracts the opening-tag length once more for the closing tag and its '/'. In the
		// same example, 12 - 4 - 1 = 7, so substring(4, 7) is "xyz". "<ab></ab>" gives start 4 and
		// end 4, which is the empty string. Because the value comes from serialised XML, it can
		// still hold &amp;, &lt; and &gt;; writeFile turns those back into characters.
		int xmlElementEnd = xmlString.length() - xmlElementStart - 1;
		String xmlElement = "";
		// A missing section gives an empty xmlString. With name ab the start is then 2 and the end
		// -3, so the result is empty.
		if (xmlElementStart >= 0 && xmlElementStart <= xmlElementEnd && xmlElementEnd <= xmlString.length()) { // check for within boundaries 
			xmlElement = xmlString.substring(xmlElementStart, xmlElementEnd);
		}
		return xmlElement;
	}
	

    private String extractNAICSCode(String inputString)
    {
        String outputCode = "";
		// Takes the text between the last opening parenthesis and the last closing one. Without an
		// opening parenthesis the start is 0, so text ending in ) is taken from its beginning.
		// Without a closing parenthesis the end is -1 and the result is empty.
		int numCodeStart = inputString.lastIndexOf('(') + 1;
		int numCodeEnd = inputString.lastIndexOf(')');
        if (numCodeStart >= 0 && numCodeStart <= numCodeEnd && numCodeEnd <= inputString.length()) { // check for within boundaries 
        	outputCode = inputString.substring(numCodeStart, numCodeEnd);
        }		
		return outputCode;
    }
    
    
    private String translateString(String inputString)
    {
        // Returns the input unchanged; no translation from the UI language is applied
        return inputString;
    }
	
	private String getSARBatchFileName(String id) throws IOException{
	
		// The path is TMP_DIR, then a folder named after the caller's principal, then SAR followed
		// by the id.
		File tmp = new File( TMP_DIR );
		tmp = new File(tmp, securityContext.getUserPrincipal().getName());
		// A folder that cannot be created is only logged; the later FileWriter or FileReader on
		// this path then fails.
		if (!tmp.exists() && !tmp.mkdirs()) {
			ASALogger.error( logger, new String[] {"An attempt to create the target temporary directory failed: " + tmp.getCanonicalPath()} );
		}
		
		
		tmp = new File(tmp, SAR_BATCH_FILENAME_PREFIX + id);

		// The canonical path resolves any . or .. parts and symbolic links, so generation and
		// export arrive at the same absolute name.
		return tmp.getCanonicalPath();
		
	}	

}
