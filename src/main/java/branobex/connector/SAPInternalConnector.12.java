/*
 * Copies the values of provisioning attribute requests into a map of SAP record fields keyed by
 * attribute name, converting readable display values into the short codes those fields hold. Each
 * request's name is first resolved through resolveDisplayName. The resolved name is then used to
 * look up its record field in the map and to choose a conversion table, by comparing it with
 * display names from the shared ATTRIBUTE_MAPPER. The contractual user type request is handed to
 * setFieldValueForLic instead of the generic path. Converted values are written with
 * setJCoRecordFieldValue, and each step is logged at debug level with passwords masked.
 */
package branobex.connector;
import com.sap.conn.jco.JCoRecordField;
import connector.common.Util;
import java.util.HashMap;
import java.util.ListIterator;

import org.apache.commons.logging.Log;
import branobex.object.ProvisioningPlan.AttributeRequest;

/**
 * Only static state is declared here, so every connector instance uses the same logger and
 * attribute mapper.
 */
public class SAPInternalConnector extends AbstractConnector{

	/**
	 * Logger for the per-attribute debug lines; every call below is guarded by isDebugEnabled, so
	 * message strings are only built when debug output is on.
	 */
	static Log log;

	/**
	 * For a SAP field name such as CODVN or TZONE, gives the display name that the conversion
	 * chain compares the resolved request name against; a display name that equals no request name
	 * leaves that table unused.
	 */
	public static final SAPConnector.AttributeMapper ATTRIBUTE_MAPPER;


	// ///////////////////////////////////////////////////////////////////////
	//
	// PROVISIONING METHODS
	//
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * <p>
	 * Set the values of the given attribute requests on the matching
	 * record fields, translating display values to their SAP codes.
	 * </p>
	 *
	 */
	public void buildStructureFromAttributeIterator(
			HashMap<String, JCoRecordField> sapObject,
			ListIterator<AttributeRequest> iterator) throws ConnectorException {
		// Nothing can be written when the field map is empty, so the method returns before reading
		// the iterator, leaving it unconsumed for the caller.
		if (Util.isEmpty(sapObject)) {
			return;
		}
		// Set each requested attribute on its matching record field
		AttributeRequest attr = null;
		// Held outside the loop and reassigned for every request, so each branch below must set it
		// explicitly; otherwise a request could be written into the previous request's field.
		JCoRecordField cAttInfo = null;
		// Drains the iterator to its end and applies requests in iterator order, so when two
		// requests resolve to the same field, the later one is written after the earlier one.
		while (iterator.hasNext()) {
			attr = iterator.next();
			// Null entries in the request list are skipped silently, without any log line.
			if (null != attr) {
				String name = attr.getName();
				// A non-empty result from resolveDisplayName replaces the request name; otherwise
				// the original name is kept. The chosen name is the key for the map lookup and for
				// every comparison below, so the map keys must use the same naming.
				String temp = resolveDisplayName(name);
				if (Util.isNotNullOrEmpty(temp)) {
					name = temp;
				}

				// License data is set on its own fields
				if (name.equals("Contractual User Type ID")) {
					setFieldValueForLic(sapObject, attr);
					cAttInfo = null;
				} else {
					// A name with no entry in the map yields null and falls through to the skip
					// log at the end.
					cAttInfo = sapObject.get(name);
				}
				if (cAttInfo != null) {
					// Util.otos gives the string form of the request value; a null or empty result
					// is normalised to the empty string, so the conversions below and the field
					// write never receive null.
					String val = Util.otos(attr.getValue());
					if (Util.isNullOrEmpty(val))
						val = "";
					// At most one of the following branches runs per request: the first whose
					// display name equals the resolved name, compared case-sensitively. Inside a
					// branch the value match ignores case. A value found in no table is written
					// unchanged, so a TZONE value of "Mars" stays "Mars".
					if (val != null) {
						//	Convert String Boolean values to SAP format
						if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("CODVN"))||name.equals(ATTRIBUTE_MAPPER.getDisplayName("GUIFLAG"))){
							if(val.equalsIgnoreCase("true")){
								val = "X";
							}else if(val.equalsIgnoreCase("false")){
								// Because a missing value was already turned into the empty
								// string, a false flag and an absent value end up as the same
								// field content.
								val = "";
							}
						}
						//	Translate CATTKENNZ Yes/No to its SAP flag
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("CATTKENNZ"))){
							if(val.equalsIgnoreCase("No")){
								val = "*";
							}else if(val.equalsIgnoreCase("Yes")){
								val = "X";
							}
						}
						//	Translate COMM_TYPE display values to communication method codes
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("COMM_TYPE"))){
							if(val.equalsIgnoreCase("E-Mail") ){
								val = "INT";
							}else if(val.equalsIgnoreCase("Fax")){
								val = "FAX";
							}else if(val.equalsIgnoreCase("Pager/SMS")){
								val = "PAG";
							}else if(val.equalsIgnoreCase("Post (letter)")){
								val = "LET";
							}else if(val.equalsIgnoreCase("Printer")){
								val = "PRT";
							}else if(val.equalsIgnoreCase("Remote Function Call")){
								val = "RFC";
							}else if(val.equalsIgnoreCase("Remote Mail")){
								val = "RML";
							}else if(val.equalsIgnoreCase("Sales call")){
								val = "VIS";
							}else if(val.equalsIgnoreCase("Secure Store and Forward")){
								val = "SSF";
							}else if(val.equalsIgnoreCase("Telephone")){
								val = "TEL";
							}else if(val.equalsIgnoreCase("Telex")){
								val = "TLX";
							}else if(val.equalsIgnoreCase("Teletex")){
								val = "TTX";
							}else if(val.equalsIgnoreCase("URL (Homepage)")){
								val = "URI";
							}else if(val.equalsIgnoreCase("X.400")){
								val = "X40";
							}
						}
						//	Convert String format display values to SAPFORMAT
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("DATFM"))){
							if(val.equalsIgnoreCase("DD.MM.YYYY") ){
								val = "1";
							}else if(val.equalsIgnoreCase("MM/DD/YYYY")){
								val = "2";
							}else if(val.equalsIgnoreCase("MM-DD-YYYY")){
								val = "3";
							}else if(val.equalsIgnoreCase("YYYY.MM.DD")){
								val = "4";
							}else if(val.equalsIgnoreCase("YYYY/MM/DD")){
								val = "5";
							}else if(val.equalsIgnoreCase("YYYY-MM-DD")){
								val = "6";
							}else if(val.equalsIgnoreCase("GYY.MM.DD (Japanese Date)")){
								val = "7";
							}else if(val.equalsIgnoreCase("GYY/MM/DD (Japanese Date)")){
								val = "8";
							}else if(val.equalsIgnoreCase("GYY-MM-DD (Japanese Date)")){
								val = "9";
							}else if(val.equalsIgnoreCase("YYYY/MM/DD (Islamic Date 1)")){
								val = "A";
							}else if(val.equalsIgnoreCase("YYYY/MM/DD (Islamic Date 2)")){
								val = "B";
							}else if(val.equalsIgnoreCase("YYYY/MM/DD (Iranian Date)")){
								val = "C";
							}
						}
						//	Convert Decimal format display values to DCPF Code
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("DCPFM"))){
							// "1.234.567,89" and the literal "*" both become a single space, not
							// an empty string, so the field receives a blank character;
							// "1,234,567.89" gives "X".
							if(val.equalsIgnoreCase("1.234.567,89") || val.equals("*")){
								val = " ";
							}else if(val.equalsIgnoreCase("1,234,567.89")){
								val = "X";
							}else if(val.equalsIgnoreCase("1 234 567,89")){
								val = "Y";
							}
						}

						//	Convert String format LANGUAGE VALUES to Language codes both LANGU AND LANGP
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("LANGU"))||name.equals(ATTRIBUTE_MAPPER.getDisplayName("LANGU_P"))){
							if (val.equalsIgnoreCase("Afrikaans")){
								val = "a";
							} else if (val.equalsIgnoreCase("Arabic")){
								val = "A";
							} else if (val.equalsIgnoreCase("Bulgarian")){
								val = "W";
							} else if (val.equalsIgnoreCase("Catalan")){
								val = "c";
							} else if (val.equalsIgnoreCase("Chinese")){
								val = "1";
							} else if (val.equalsIgnoreCase("Chinese traditional")){
								val = "M";
							} else if (val.equalsIgnoreCase("Croatian")){
								val = "6";
							} else if (val.equalsIgnoreCase("Customer reserve")){
								val = "Z";
							} else if (val.equalsIgnoreCase("Czech")){
								val = "C";
							} else if (val.equalsIgnoreCase("Danish")){
								val = "K";
							} else if (val.equalsIgnoreCase("Dutch")){
								val = "N";
							} else if (val.equalsIgnoreCase("English")){
								val = "E";
							} else if (val.equalsIgnoreCase("Estonian")){
								val = "9";
							} else if (val.equalsIgnoreCase("Finnish")){
								val = "U";
							} else if (val.equalsIgnoreCase("French")){
								val = "F";
							} else if (val.equalsIgnoreCase("German")){
								val = "D";
							} else if (val.equalsIgnoreCase("Greek")){
								val = "G";
							} else if (val.equalsIgnoreCase("Hebrew")){
								val = "B";
							} else if (val.equalsIgnoreCase("Hungarian")){
								val = "H";
							} else if (val.equalsIgnoreCase("Icelandic")){
								val = "b";
							} else if (val.equalsIgnoreCase("Indonesian")){
								val = "i";
							} else if (val.equalsIgnoreCase("Italian")){
								val = "I";
							} else if (val.equalsIgnoreCase("Japanese")){
								val = "J";
							} else if (val.equalsIgnoreCase("Korean")){
								val = "3";
							} else if (val.equalsIgnoreCase("Latvian")){
								val = "Y";
							} else if (val.equalsIgnoreCase("Lithuanian")){
								val = "X";
							} else if (val.equalsIgnoreCase("Malay")){
								val = "7";
							} else if (val.equalsIgnoreCase("Norwegian")){
								val = "O";
							} else if (val.equalsIgnoreCase("Polish")){
								val = "L";
							} else if (val.equalsIgnoreCase("Portugese")){
								val = "P";
							} else if (val.equalsIgnoreCase("Romanian")){
								val = "4";
							} else if (val.equalsIgnoreCase("Russian")){
								val = "R";
							} else if (val.equalsIgnoreCase("Serbian")){
								val = "0";
							} else if (val.equalsIgnoreCase("Serbian (Latin)")){
								val = "d";
							} else if (val.equalsIgnoreCase("Slovak")){
								val = "Q";
							} else if (val.equalsIgnoreCase("Slovenian")){
								val = "5";
							} else if (val.equalsIgnoreCase("Spanish")){
								val = "S";
							} else if (val.equalsIgnoreCase("Swedish")){
								val = "V";
							} else if (val.equalsIgnoreCase("Thai")){
								val = "2";
							} else if (val.equalsIgnoreCase("Turkish")){
								val = "T";
							} else if (val.equalsIgnoreCase("Ukrainian")){
								val = "8";
							}

						}
						//	Convert String format LANGUAGE VALUES to Language ISO codes
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("LANGUP_ISO"))){
							if (val.equalsIgnoreCase("Afrikaans")) {
								val = "AF";
							} else if (val.equalsIgnoreCase("Arabic")) {
								val = "AR";
							} else if (val.equalsIgnoreCase("Bulgarian")) {
								val = "BG";
							} else if (val.equalsIgnoreCase("Catalan")) {
								val = "CA";
							} else if (val.equalsIgnoreCase("Chinese")) {
								val = "ZH";
							} else if (val.equalsIgnoreCase("Chinese traditional")) {
								val = "ZF";
							} else if (val.equalsIgnoreCase("Croatian")) {
								val = "HR";
							} else if (val.equalsIgnoreCase("Customer reserve")) {
								val = "Z1";
							} else if (val.equalsIgnoreCase("Czech")) {
								val = "CS";
							} else if (val.equalsIgnoreCase("Danish")) {
								val = "DA";
							} else if (val.equalsIgnoreCase("Dutch")) {
								val = "NL";
							} else if (val.equalsIgnoreCase("English")) {
								val = "EN";
							} else if (val.equalsIgnoreCase("Estonian")) {
								val = "ET";
							} else if (val.equalsIgnoreCase("Finnish")) {
								val = "FI";
							} else if (val.equalsIgnoreCase("French")) {
								val = "FR";
							} else if (val.equalsIgnoreCase("German")) {
								val = "DE";
							} else if (val.equalsIgnoreCase("Greek")) {
								val = "EL";
							} else if (val.equalsIgnoreCase("Hebrew")) {
								val = "HE";
							} else if (val.equalsIgnoreCase("Hungarian")) {
								val = "HU";
							} else if (val.equalsIgnoreCase("Icelandic")) {
								val = "IS";
							} else if (val.equalsIgnoreCase("Indonesian")) {
								val = "ID";
							} else if (val.equalsIgnoreCase("Italian")) {
								val = "IT";
							} else if (val.equalsIgnoreCase("Japanese")) {
								val = "JA";
							} else if (val.equalsIgnoreCase("Korean")) {
								val = "KO";
							} else if (val.equalsIgnoreCase("Latvian")) {
								val = "LV";
							} else if (val.equalsIgnoreCase("Lithuanian")) {
								val = "LT";
							} else if (val.equalsIgnoreCase("Malay")) {
								val = "MS";
							} else if (val.equalsIgnoreCase("Norwegian")) {
								val = "NO";
							} else if (val.equalsIgnoreCase("Polish")) {
								val = "PL";
							} else if (val.equalsIgnoreCase("Portugese")) {
								val = "PT";
							} else if (val.equalsIgnoreCase("Romanian")) {
								val = "RO";
							} else if (val.equalsIgnoreCase("Russian")) {
								val = "RU";
							} else if (val.equalsIgnoreCase("Serbian")) {
								val = "SR";
							} else if (val.equalsIgnoreCase("Serbian (Latin)")) {
								val = "SH";
							} else if (val.equalsIgnoreCase("Slovak")) {
								val = "SK";
							} else if (val.equalsIgnoreCase("Slovenian")) {
								val = "SL";
							} else if (val.equalsIgnoreCase("Spanish")) {
								val = "ES";
							} else if (val.equalsIgnoreCase("Swedish")) {
								val = "SV";
							} else if (val.equalsIgnoreCase("Thai")) {
								val = "TH";
							} else if (val.equalsIgnoreCase("Turkish")) {
								val = "TR";
							} else if (val.equalsIgnoreCase("Ukrainian")) {
								val = "UK";
							}
						}

						//	Convert SPDA Yes/No to its SAP code
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("SPDA"))){
							if(val.equalsIgnoreCase("No")){
								val = "K";
							}else if(val.equalsIgnoreCase("Yes")){
								val = "D";
							}
						}
						// Convert SPDB Yes/No to its SAP code
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("SPDB"))){
							if(val.equalsIgnoreCase("No")){
								val = "H";
							}else if(val.equalsIgnoreCase("Yes")){
								val = "G";
							}
						}
						//	CONVERT 'STRING TIME VALUE' FOR TIMEFM FIELD TO "0 TO 4" VALUE
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("TIMEFM"))){
							if(val.equalsIgnoreCase("24 Hour Format (Example: 12:05:10)")){
								val = "0";
							}else if(val.equalsIgnoreCase("12 Hour Format (Example:12:05:10 PM)")){
								val = "1";
							}else if(val.equalsIgnoreCase("12 Hour Format (Example: 12:05:10 pm)")){
								val = "2";
							}else if(val.equalsIgnoreCase("Hours from 0 to 11 (Example:00:05:10 PM)")){
								val = "3";
							}else if(val.equalsIgnoreCase("Hours from 0 to 11 (Example: 00:05:10 pm)")){
								val = "4";
							}
						}
						//	CONVERT 'STRING TIME ZONE' VALUE TO SAP TIME ZONE CODE
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("TZONE"))){
							// TZONE labels map to zone codes. UTC offsets drop the leading zero
							// and turn a half hour into a trailing 3: "UTC-01" gives "UTC-1",
							// "UTC+05:30" gives "UTC+53", "UTC-08:30" gives "UTC-83", and "UTC+0"
							// gives "UTC". A few labels such as "VERM02" map to themselves.
							if(val.equalsIgnoreCase("Afghanistan"))	{	val = "AFGHAN";	}
							else if(val.equalsIgnoreCase("Alaska (Aleutian)"))	{	val = "ALAW" ;	}
							else if(val.equalsIgnoreCase("Alaska (Anchorage)"))	{	val = "ALA"	;	}
							else if(val.equalsIgnoreCase("Atlantic Time (Halifax)"))	{	val = "AST";	}
							else if(val.equalsIgnoreCase("Australia Capital Territories"))	{	val = "AUSACT";	}
							else if(val.equalsIgnoreCase("Australia Lord Howe Island"))	{	val = "AUSLHI";	}
							else if(val.equalsIgnoreCase("Australia New South Wales"))	{	val = "AUSNSW";	}
							else if(val.equalsIgnoreCase("Australia Northern Territories"))	{	val = "AUSNT";	}
							else if(val.equalsIgnoreCase("Australia Queensland"))	{	val = "AUSQLD";	}
							else if(val.equalsIgnoreCase("Australia South Australia"))	{	val = "AUSSA";	}
							else if(val.equalsIgnoreCase("Australia Tasmania"))	{	val = "AUSTAS";	}
							else if(val.equalsIgnoreCase("Australia Victoria"))	{	val = "AUSVIC";	}
							else if(val.equalsIgnoreCase("Australia Western Australia"))	{	val = "AUSWA";	}
							else if(val.equalsIgnoreCase("Brazil"))	{	val = "BRAZIL";	}
							else if(val.equalsIgnoreCase("Brazil Andes"))	{	val = "BRZLAN";	}
							else if(val.equalsIgnoreCase("Brazil East"))	{	val =	"BRZLEA";	}
							else if(val.equalsIgnoreCase("Brazil West"))	{	val =	"BRZLWE";	}
							else if(val.equalsIgnoreCase("Central Africa"))	{	val =	"CAT";	}
							else if(val.equalsIgnoreCase("Central Europe"))	{	val =	"CET";	}
							else if(val.equalsIgnoreCase("Central Time (Dallas)"))	{	val =	"CST";	}
							else if(val.equalsIgnoreCase("Central Time No DST"))		{	val =	"CSTNO";	}
							else if(val.equalsIgnoreCase("Chile"))	    {	val =	"CHILE";	}
							else if(val.equalsIgnoreCase("Chile Easter Island"))	    {	val =	"CHILEE";	}
							else if(val.equalsIgnoreCase("Cyprus"))	{	val =	"CYPRUS";	}
							else if(val.equalsIgnoreCase("Eastern Europe"))	{	val =	"EET";	}
							else if(val.equalsIgnoreCase("Eastern Greenland"))	{	val =	"GSTE";	}
							else if(val.equalsIgnoreCase("Eastern Time (Indianapolis)"))	{	val =	"ESTNO";	}
							else if(val.equalsIgnoreCase("Eastern Time (Montreal)"))	{	val =	"EST_";	}
							else if(val.equalsIgnoreCase("Eastern Time (New York)"))	{	val =	"EST";	}
							else if(val.equalsIgnoreCase("England, Ireland, Scotland"))	{	val =	"UK";	}
							else if(val.equalsIgnoreCase("Egypt"))	{	val =	"EGYPT";	}
							else if(val.equalsIgnoreCase("Europe Azores"))	{	val =	"AZOREN";	}
							else if(val.equalsIgnoreCase("Falkland Islands"))	{	val =	"FLKLND";	}
							else if(val.equalsIgnoreCase("Greenland"))	{	val =	"GST";	}
							else if(val.equalsIgnoreCase("Greenwich UK with DST"))	{	val =	"GMTUK";	}
							else if(val.equalsIgnoreCase("Hawaii"))	{	val =	"HAW";	}
							else if(val.equalsIgnoreCase("India"))	{	val =	"INDIA";	}
							else if(val.equalsIgnoreCase("Iran"))	{	val =	"IRAN";	}
							else if(val.equalsIgnoreCase("Iraq"))	{	val =	"IRAQ";	}
							else if(val.equalsIgnoreCase("Israel"))	{	val =	"ISRAEL";	}
							else if(val.equalsIgnoreCase("Japan"))	{	val =	"JAPAN";	}
							else if(val.equalsIgnoreCase("Jordan"))	{	val =	"JORDAN";	}
							else if(val.equalsIgnoreCase("Lebanon"))	{	val =	"LBANON";	}
							else if(val.equalsIgnoreCase("Mountain Time (Denver)"))	{	val =	"MST";	}
							else if(val.equalsIgnoreCase("Mountain Time (Phoenix)"))	{	val =	"MSTNO";	}
							else if(val.equalsIgnoreCase("Nepal"))	{	val =	"NEPAL";	}
							else if(val.equalsIgnoreCase("Newfoundland"))	{	val =	"NFDL";	}
							else if(val.equalsIgnoreCase("Newfoundland USA"))	{	val =	"NST";	}
							else if(val.equalsIgnoreCase("New Zealand Chatham Isnalds"))	{	val =	"NZCHA";	}
							else if(val.equalsIgnoreCase("New Zealand"))	{	val =	"NZST";	}
							else if(val.equalsIgnoreCase("Norfolk Islands"))	{	val =	"NORFLK";	}
							else if(val.equalsIgnoreCase("Pacific Time (Los Angeles)"))	{	val =	"PST";	}
							else if(val.equalsIgnoreCase("Paraguay"))	{	val =	"PARAGY";	}
							else if(val.equalsIgnoreCase("Russia (Moscow) (UTC+03)"))	{	val =	"RUS03";	}
							else if(val.equalsIgnoreCase("Russia (UTC+04)"))	{	val =	"RUS04";	}
							else if(val.equalsIgnoreCase("Russia (UTC+05)"))	{	val =	"RUS05";	}
							else if(val.equalsIgnoreCase("Russia (UTC+06)"))	{	val =	"RUS06";	}
							else if(val.equalsIgnoreCase("Russia (UTC+07)")){val = "RUS07";	}
							else if(val.equalsIgnoreCase("Russia (UTC+08)")){val = "RUS08";	}
							else if(val.equalsIgnoreCase("Russia (UTC+09)")){val = "RUS09";	}
							else if(val.equalsIgnoreCase("Russia (UTC+10)")){val = "RUS10";	}
							else if(val.equalsIgnoreCase("Russia (UTC+11)")){val = "RUS11";	}
							else if(val.equalsIgnoreCase("Russia (UTC+12)")){val = "RUS12";	}
							else if(val.equalsIgnoreCase("Russia (UTC+13)")){val = "RUS13";	}
							else if(val.equalsIgnoreCase("Russia (UTC+14)")){val = "RUS14";	}
							else if(val.equalsIgnoreCase("St Pierre and Miquelon")){val = "PIERRE";	}
							else if(val.equalsIgnoreCase("Syria")){val = "SYRIA";	}
							else if(val.equalsIgnoreCase("UTC-01")){val = "UTC-1";	}
							else if(val.equalsIgnoreCase("UTC-10")){val = "UTC-10";	}
							else if(val.equalsIgnoreCase("UTC-11")){val = "UTC-11";	}
							else if(val.equalsIgnoreCase("UTC-12")){val = "UTC-12";	}
							else if(val.equalsIgnoreCase("UTC-02")){val = "UTC-2";	}
							else if(val.equalsIgnoreCase("UTC-03")){val = "UTC-3";	}
							else if(val.equalsIgnoreCase("UTC-04")){val = "UTC-4";	}
							else if(val.equalsIgnoreCase("UTC-05")){val = "UTC-5";	}
							else if(val.equalsIgnoreCase("UTC-06")){val = "UTC-6";	}
							else if(val.equalsIgnoreCase("UTC-07")){val = "UTC-7";	}
							else if(val.equalsIgnoreCase("UTC-08")){val = "UTC-8";	}
							else if(val.equalsIgnoreCase("UTC-08:30")){val = "UTC-83";	}
							else if(val.equalsIgnoreCase("UTC-09")){val = "UTC-9";	}
							else if(val.equalsIgnoreCase("UTC+0")){val = "UTC";	}
							else if(val.equalsIgnoreCase("UTC+01")){val = "UTC+1";	}
							else if(val.equalsIgnoreCase("UTC+10")){val = "UTC+10";	}
							else if(val.equalsIgnoreCase("UTC+11")){val = "UTC+11";	}
							else if(val.equalsIgnoreCase("UTC+12")){val = "UTC+12";	}
							else if(val.equalsIgnoreCase("UTC+13")){val = "UTC+13";	}
							else if(val.equalsIgnoreCase("UTC+14")){val = "UTC+14";	}
							else if(val.equalsIgnoreCase("UTC+02")){val = "UTC+2";	}
							else if(val.equalsIgnoreCase("UTC+03")){val = "UTC+3";	}
							else if(val.equalsIgnoreCase("UTC+04")){val = "UTC+4";	}
							else if(val.equalsIgnoreCase("UTC+05")){val = "UTC+5";	}
							else if(val.equalsIgnoreCase("UTC+05:30")){val = "UTC+53";	}
							else if(val.equalsIgnoreCase("UTC+06")){val = "UTC+6";	}
							else if(val.equalsIgnoreCase("UTC+06:30")){val = "UTC+63";	}
							else if(val.equalsIgnoreCase("UTC+07")){val = "UTC+7";	}
							else if(val.equalsIgnoreCase("UTC+08")){val = "UTC+8";	}
							else if(val.equalsIgnoreCase("UTC+09")){val = "UTC+9";	}
							else if(val.equalsIgnoreCase("VERM02")){val = "VERM02";	}
							else if(val.equalsIgnoreCase("VERM10")){val = "VERM10";	}
							else if(val.equalsIgnoreCase("VERP02")){val = "VERP02";	}
							else if(val.equalsIgnoreCase("VERP10")){val = "VERP10";	}
							else if(val.equalsIgnoreCase("Walldorf Time")){val = "WDFT";	}
							else if(val.equalsIgnoreCase("Western Africa")){val = "WAT";	}
							else if(val.equalsIgnoreCase("Western Europe")){val = "WET";	}
							else if(val.equalsIgnoreCase("Western Greenland"))	{	val =	"GSTW";	}
						}
						//	CONVERT 'STRING USER TYPE DESCRIPTION' VALUE TO USER TYPE CODE
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("USTYP"))){
							// USTYP labels become one-letter user type codes; for example,
							// "Reference (Logon not possible)" gives "L" and "Service" gives "S".
							if(val.equalsIgnoreCase("Dialog"))	{	val = "A";	}
							else if(val.equalsIgnoreCase("System"))	{	val = "B";	}
							else if(val.equalsIgnoreCase("Communications Data"))	{	val = "C";	}
							else if(val.equalsIgnoreCase("Reference (Logon not possible)")) {	val = "L";	}
							else if(val.equalsIgnoreCase("Service")) {	val = "S";	}
						}

						// Writes the converted value even when it is the empty string from a false
						// flag or a missing value, so such requests still write an empty string
						// into the field.
						setJCoRecordFieldValue(cAttInfo, val);
						// The check uses the resolved name without regard to case, so a field
						// named "Password" is also masked; values are shown only for other names.
						if (log.isDebugEnabled() && name.equalsIgnoreCase("password")) {
							log.debug(" Set Attribute [" + name + "] Value [*******].");
						} else {
							if (log.isDebugEnabled() && !name.equalsIgnoreCase("password")) {
								log.debug(" Set Attribute [" + name + "] Value [" + val + "].");
							}
						}
					} else {
						if (log.isDebugEnabled()) {
							log.debug("No value specified for attribute ["
									+ name + "], so skipping.");
						}
					}
				} else {
					// Reached both for names absent from the map and for the contractual user type
					// request, whose fields setFieldValueForLic has already set.
					if (log.isDebugEnabled()) {
						log.debug("Skipped Attribute [" + name + "].");
					}
				}
			}
		}
	}

}
