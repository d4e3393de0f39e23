/*
 * Keeps one process-wide table that maps upper-case two-letter country codes to Bandera objects,
 * each pairing the code with a drawable flag resource. iniciar fills the table on its first call
 * only, and sends every entry through addBandera. addBandera keeps a code only when isLocaleValid
 * finds an available Locale whose country equals it, so the stored set depends on the locales the
 * runtime reports. getBandera and getBanderas then read that shared static map. iniciar must run
 * before addBandera or getBandera, because until then the map field is null and both dereference
 * it.
 */
package com.jalreno.helper;

import android.content.Context;

import com.jalreno.R;
import com.jalreno.bean.Bandera;

import java.util.HashMap;
import java.util.Locale;

public class BanderasHelper {
	/**
	 * Created by iniciar and shared by every static method here; it stays null until the first
	 * iniciar call. Its keys are the first argument given to addBandera, not the code held inside
	 * each Bandera.
	 */
	private static HashMap<String, Bandera> banderas;

	/**
	 * The null check means only the first call builds the table; later calls return at once, so
	 * the set of flags is fixed by the locales present at that first call. Each entry goes through
	 * addBandera rather than a direct put, so codes the runtime does not know are dropped instead
	 * of stored.
	 */
	public static void iniciar(Context context) {

		if (banderas == null) {
			banderas = new HashMap<String, Bandera>();
			// Each entry passes the same code as map key and as the Bandera's own code. It pairs
			// that code with the drawable named bandera plus the code in lower case, e.g. "AF"
			// with banderaaf; the GB entry is the one whose drawable name does not follow that
			// pattern. If a code were listed twice, the later Bandera would win, since put
			// replaces.
			addBandera("AF", new Bandera("AF", R.drawable.banderaaf));
			addBandera("AL", new Bandera("AL", R.drawable.banderaal));
			addBandera("DZ", new Bandera("DZ", R.drawable.banderadz));
			addBandera("AD", new Bandera("AD", R.drawable.banderaad));
			addBandera("AO", new Bandera("AO", R.drawable.banderaao));
			addBandera("AI", new Bandera("AI", R.drawable.banderaai));
			addBandera("AR", new Bandera("AR", R.drawable.banderaar));
			addBandera("AM", new Bandera("AM", R.drawable.banderaam));
			addBandera("AU", new Bandera("AU", R.drawable.banderaau));
			addBandera("AT", new Bandera("AT", R.drawable.banderaat));
			addBandera("AZ", new Bandera("AZ", R.drawable.banderaaz));
			addBandera("BS", new Bandera("BS", R.drawable.banderabs));
			addBandera("BH", new Bandera("BH", R.drawable.banderabh));
			addBandera("BD", new Bandera("BD", R.drawable.banderabd));
			addBandera("BB", new Bandera("BB", R.drawable.banderabb));
			addBandera("BY", new Bandera("BY", R.drawable.banderaby));
			addBandera("BE", new Bandera("BE", R.drawable.banderabe));
			addBandera("BZ", new Bandera("BZ", R.drawable.banderabz));
			addBandera("BJ", new Bandera("BJ", R.drawable.banderabj));
			addBandera("BT", new Bandera("BT", R.drawable.banderabt));
			addBandera("BO", new Bandera("BO", R.drawable.banderabo));
			addBandera("BW", new Bandera("BW", R.drawable.banderabw));
			addBandera("BR", new Bandera("BR", R.drawable.banderabr));
			addBandera("BG", new Bandera("BG", R.drawable.banderabg));
			addBandera("BF", new Bandera("BF", R.drawable.banderabf));
			addBandera("BI", new Bandera("BI", R.drawable.banderabi));
			addBandera("KH", new Bandera("KH", R.drawable.banderakh));
			addBandera("CM", new Bandera("CM", R.drawable.banderacm));
			addBandera("CA", new Bandera("CA", R.drawable.banderaca));
			addBandera("CV", new Bandera("CV", R.drawable.banderacv));
			addBandera("TD", new Bandera("TD", R.drawable.banderatd));
			addBandera("CL", new Bandera("CL", R.drawable.banderacl));
			addBandera("CN", new Bandera("CN", R.drawable.banderacn));
			addBandera("CO", new Bandera("CO", R.drawable.banderaco));
			addBandera("KM", new Bandera("KM", R.drawable.banderakm));
			addBandera("CG", new Bandera("CG", R.drawable.banderacg));
			addBandera("CR", new Bandera("CR", R.drawable.banderacr));
			addBandera("CU", new Bandera("CU", R.drawable.banderacu));
			addBandera("CY", new Bandera("CY", R.drawable.banderacy));
			addBandera("CZ", new Bandera("CZ", R.drawable.banderacz));
			addBandera("DJ", new Bandera("DJ", R.drawable.banderadj));
			addBandera("DO", new Bandera("DO", R.drawable.banderado));
			addBandera("EC", new Bandera("EC", R.drawable.banderaec));
			addBandera("EG", new Bandera("EG", R.drawable.banderaeg));
			addBandera("SV", new Bandera("SV", R.drawable.banderasv));
			addBandera("GQ", new Bandera("GQ", R.drawable.banderagq));
			addBandera("ER", new Bandera("ER", R.drawable.banderaer));
			addBandera("ET", new Bandera("ET", R.drawable.banderaet));
			addBandera("FJ", new Bandera("FJ", R.drawable.banderafj));
			addBandera("FI", new Bandera("FI", R.drawable.banderafi));
			addBandera("FR", new Bandera("FR", R.drawable.banderafr));
			addBandera("GA", new Bandera("GA", R.drawable.banderaga));
			addBandera("GM", new Bandera("GM", R.drawable.banderagm));
			addBandera("GE", new Bandera("GE", R.drawable.banderage));
			addBandera("DE", new Bandera("DE", R.drawable.banderade));
			addBandera("GH", new Bandera("GH", R.drawable.banderagh));
			addBandera("GI", new Bandera("GI", R.drawable.banderagi));
			addBandera("GR", new Bandera("GR", R.drawable.banderagr));
			addBandera("GL", new Bandera("GL", R.drawable.banderagl));
			addBandera("GU", new Bandera("GU", R.drawable.banderagu));
			addBandera("GT", new Bandera("GT", R.drawable.banderagt));
			addBandera("GN", new Bandera("GN", R.drawable.banderagn));
			addBandera("GY", new Bandera("GY", R.drawable.banderagy));
			addBandera("HT", new Bandera("HT", R.drawable.banderaht));
			addBandera("HN", new Bandera("HN", R.drawable.banderahn));
			addBandera("HK", new Bandera("HK", R.drawable.banderahk));
			addBandera("HU", new Bandera("HU", R.drawable.banderahu));
			addBandera("IS", new Bandera("IS", R.drawable.banderais));
			addBandera("IN", new Bandera("IN", R.drawable.banderain));
			addBandera("ID", new Bandera("ID", R.drawable.banderaid));
			addBandera("IR", new Bandera("IR", R.drawable.banderair));
			addBandera("IQ", new Bandera("IQ", R.drawable.banderaiq));
			addBandera("IE", new Bandera("IE", R.drawable.banderaie));
			addBandera("IL", new Bandera("IL", R.drawable.banderail));
			addBandera("IT", new Bandera("IT", R.drawable.banderait));
			addBandera("JM", new Bandera("JM", R.drawable.banderajm));
			addBandera("JP", new Bandera("JP", R.drawable.banderajp));
			addBandera("JO", new Bandera("JO", R.drawable.banderajo));
			addBandera("KZ", new Bandera("KZ", R.drawable.banderakz));
			addBandera("KE", new Bandera("KE", R.drawable.banderake));
			addBandera("KW", new Bandera("KW", R.drawable.banderakw));
			addBandera("KG", new Bandera("KG", R.drawable.banderakg));
			addBandera("LA", new Bandera("LA", R.drawable.banderala));
			addBandera("LV", new Bandera("LV", R.drawable.banderalv));
			addBandera("LB", new Bandera("LB", R.drawable.banderalb));
			addBandera("LS", new Bandera("LS", R.drawable.banderals));
			addBandera("LR", new Bandera("LR", R.drawable.banderalr));
			addBandera("LY", new Bandera("LY", R.drawable.banderaly));
			addBandera("LI", new Bandera("LI", R.drawable.banderali));
			addBandera("LT", new Bandera("LT", R.drawable.banderalt));
			addBandera("LU", new Bandera("LU", R.drawable.banderalu));
			addBandera("MK", new Bandera("MK", R.drawable.banderamk));
			addBandera("MG", new Bandera("MG", R.drawable.banderamg));
			addBandera("MW", new Bandera("MW", R.drawable.banderamw));
			addBandera("MV", new Bandera("MV", R.drawable.banderamv));
			addBandera("ML", new Bandera("ML", R.drawable.banderaml));
			addBandera("MT", new Bandera("MT", R.drawable.banderamt));
			addBandera("MH", new Bandera("MH", R.drawable.banderamh));
			addBandera("MR", new Bandera("MR", R.drawable.banderamr));
			addBandera("MU", new Bandera("MU", R.drawable.banderamu));
			addBandera("YT", new Bandera("YT", R.drawable.banderayt));
			addBandera("MX", new Bandera("MX", R.drawable.banderamx));
			addBandera("MD", new Bandera("MD", R.drawable.banderamd));
			addBandera("MC", new Bandera("MC", R.drawable.banderamc));
			addBandera("MN", new Bandera("MN", R.drawable.banderamn));
			addBandera("MS", new Bandera("MS", R.drawable.banderams));
			addBandera("MA", new Bandera("MA", R.drawable.banderama));
			addBandera("MZ", new Bandera("MZ", R.drawable.banderamz));
			addBandera("NA", new Bandera("NA", R.drawable.banderana));
			addBandera("NR", new Bandera("NR", R.drawable.banderanr));
			addBandera("NP", new Bandera("NP", R.drawable.banderanp));
			addBandera("NL", new Bandera("NL", R.drawable.banderanl));
			addBandera("NC", new Bandera("NC", R.drawable.banderanc));
			addBandera("NI", new Bandera("NI", R.drawable.banderani));
			addBandera("NE", new Bandera("NE", R.drawable.banderane));
			addBandera("NG", new Bandera("NG", R.drawable.banderang));
			addBandera("NU", new Bandera("NU", R.drawable.banderanu));
			addBandera("NO", new Bandera("NO", R.drawable.banderano));
			addBandera("OM", new Bandera("OM", R.drawable.banderaom));
			addBandera("PK", new Bandera("PK", R.drawable.banderapk));
			addBandera("PW", new Bandera("PW", R.drawable.banderapw));
			addBandera("PA", new Bandera("PA", R.drawable.banderapa));
			addBandera("PG", new Bandera("PG", R.drawable.banderapg));
			addBandera("PY", new Bandera("PY", R.drawable.banderapy));
			addBandera("PE", new Bandera("PE", R.drawable.banderape));
			addBandera("PH", new Bandera("PH", R.drawable.banderaph));
			addBandera("PL", new Bandera("PL", R.drawable.banderapl));
			addBandera("PT", new Bandera("PT", R.drawable.banderapt));
			addBandera("PR", new Bandera("PR", R.drawable.banderapr));
			addBandera("QA", new Bandera("QA", R.drawable.banderaqa));
			addBandera("RO", new Bandera("RO", R.drawable.banderaro));
			addBandera("RW", new Bandera("RW", R.drawable.banderarw));
			addBandera("SH", new Bandera("SH", R.drawable.banderash));
			addBandera("LC", new Bandera("LC", R.drawable.banderalc));
			addBandera("WS", new Bandera("WS", R.drawable.banderaws));
			addBandera("SM", new Bandera("SM", R.drawable.banderasm));
			addBandera("SA", new Bandera("SA", R.drawable.banderasa));
			addBandera("SN", new Bandera("SN", R.drawable.banderasn));
			addBandera("SC", new Bandera("SC", R.drawable.banderasc));
			addBandera("SL", new Bandera("SL", R.drawable.banderasl));
			addBandera("SG", new Bandera("SG", R.drawable.banderasg));
			addBandera("SK", new Bandera("SK", R.drawable.banderask));
			addBandera("SI", new Bandera("SI", R.drawable.banderasi));
			addBandera("SB", new Bandera("SB", R.drawable.banderasb));
			addBandera("SO", new Bandera("SO", R.drawable.banderaso));
			addBandera("ZA", new Bandera("ZA", R.drawable.banderaza));
			addBandera("ES", new Bandera("ES", R.drawable.banderaes));
			addBandera("LK", new Bandera("LK", R.drawable.banderalk));
			addBandera("SD", new Bandera("SD", R.drawable.banderasd));
			addBandera("SR", new Bandera("SR", R.drawable.banderasr));
			addBandera("SZ", new Bandera("SZ", R.drawable.banderasz));
			addBandera("SE", new Bandera("SE", R.drawable.banderase));
			addBandera("CH", new Bandera("CH", R.drawable.banderach));
			addBandera("SY", new Bandera("SY", R.drawable.banderasy));
			addBandera("TW", new Bandera("TW", R.drawable.banderatw));
			addBandera("TJ", new Bandera("TJ", R.drawable.banderatj));
			addBandera("TZ", new Bandera("TZ", R.drawable.banderatz));
			addBandera("TH", new Bandera("TH", R.drawable.banderath));
			addBandera("TG", new Bandera("TG", R.drawable.banderatg));
			addBandera("TO", new Bandera("TO", R.drawable.banderato));
			addBandera("TN", new Bandera("TN", R.drawable.banderatn));
			addBandera("TR", new Bandera("TR", R.drawable.banderatr));
			addBandera("TM", new Bandera("TM", R.drawable.banderatm));
			addBandera("TV", new Bandera("TV", R.drawable.banderatv));
			addBandera("UG", new Bandera("UG", R.drawable.banderaug));
			addBandera("UA", new Bandera("UA", R.drawable.banderaua));
			addBandera("US", new Bandera("US", R.drawable.banderaus));
			addBandera("UY", new Bandera("UY", R.drawable.banderauy));
			addBandera("UZ", new Bandera("UZ", R.drawable.banderauz));
			addBandera("VU", new Bandera("VU", R.drawable.banderavu));
			addBandera("VE", new Bandera("VE", R.drawable.banderave));
			addBandera("WF", new Bandera("WF", R.drawable.banderawf));
			addBandera("YE", new Bandera("YE", R.drawable.banderaye));
			addBandera("ZM", new Bandera("ZM", R.drawable.banderazm));
			addBandera("ZW", new Bandera("ZW", R.drawable.banderazw));
			// The key stays "GB", the string the locale check compares, while the drawable name
			// ends in uk. Lookups therefore have to use "GB".
			addBandera("GB", new Bandera("GB", R.drawable.banderauk));
			// Like every entry, "PO" is stored only if some available Locale reports exactly that
			// country string; otherwise getBandera("PO") returns null.
			addBandera("PO", new Bandera("PO", R.drawable.banderapo));
			addBandera("RU", new Bandera("RU", R.drawable.banderaru));

		}
	}

	/**
	 * Silently skips any code that fails isLocaleValid, so the caller cannot tell from here
	 * whether the flag was stored. A code that passes replaces any Bandera already under it. The
	 * map must already exist, so a valid code passed before iniciar throws NullPointerException.
	 */
	public static void addBandera(String codigo, Bandera bandera) {
		if (isLocaleValid(codigo))
			banderas.put(codigo, bandera);
	}

	/**
	 * Returns null both for a code that was never listed and for one dropped by the locale check.
	 * Keys are compared exactly, so a lower-case "es" also returns null even when "ES" is stored.
	 * Throws NullPointerException if iniciar has not run yet.
	 */
	public static Bandera getBandera(String bandera) {
		return banderas.get(bandera);
	}

	/**
	 * Returns the shared map itself, so a caller's changes to it are seen by getBandera; the
	 * result is null before iniciar.
	 */
	public static HashMap<String, Bandera> getBanderas() {
		return banderas;
	}

	/**
	 * Scans Locale.getAvailableLocales() from the start on each call and stops at the first locale
	 * whose getCountry() equals code exactly, case included. A null code never matches, because
	 * equals(null) is false, so it yields false. iniciar calls this once per entry, so building
	 * the table costs one pass over the locale list per entry.
	 */
	public static boolean isLocaleValid(String code) {
		boolean valida = false;
		for (Locale locale : Locale.getAvailableLocales()) {
			if (locale.getCountry().equals(code)) {
				valida = true;
				break;
			}
		}
		return valida;
	}
}
