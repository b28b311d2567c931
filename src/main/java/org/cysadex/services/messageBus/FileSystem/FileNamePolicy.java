/*
 * Builds a file name by expanding %-delimited tags in a policy string. getFilename stores the
 * message id as filename, hands the policy to an SMKeywordMapper with this object as its replace
 * handler, and returns filename afterwards, which endOfMapping overwrites with the mapped text.
 * replace resolves each tag by reflection on a getNAME(String) method and otherwise falls back to
 * keywords from setKeyword. PATH and FILENAME are split from the id itself.
 */
package org.cysadex.services.messageBus.FileSystem;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class FileNamePolicy
{
	public static final String YEAR = "YEAR";
	public static final String MONTH = "MONTH";
	public static final String DAY = "DAY";
	public static final String TIME = "TIME";
	public static final String SEQNO = "SEQNO";
	public static final String SECTION = "SECTION";
	public static final String PATH = "PATH";
	public static final String FILENAME = "FILENAME";

	private java.util.Calendar cal = null;

	/**
	 * Feeds SEQNO from zero per instance; startToMap does not reset it, so numbering runs on
	 * across files.
	 */
	int counter = 0;

	HashMap map = null;

	String filename;
	String proPath;
	String proFilename;

	String policyStr;
	String specifier;
	String section;


	public FileNamePolicy(String policy)
	{
		policyStr = policy;
		if (policyStr == null) policyStr = "";
		if (specifier == null) specifier = "*";

		counter = 0;
	}

	public String getFilename(String fn)
	{
		filename = fn;

		SMKeywordMapper km = new SMKeywordMapper();
		km.setReplaceHandler(this);
		km.setDocument(policyStr);
		km.setLeftTag('%');
		km.setRightTag('%');
		km.mapping();

		return getResult();
	}

	/**
	 * Keywords are looked up by the whole tag text; a null key or value is ignored and a repeated
	 * key replaces the old value.
	 */
	public void setKeyword(String key, String value)
	{
		if ((null == key) || (null == value))
			return;

		if (null == map)
			map = new HashMap();

		map.put(key, value);
	}



	public void startToMap()
	{
		// Date tags all read this one snapshot, so YEAR, MONTH and DAY agree within a name;
		// startToMap must run before them.
		cal = Calendar.getInstance();

		proPath = null;
		proFilename = null;
	}

	public String replace(String key)
	{
		try
		{
			if (null == key) return "";

			//
			// A tag NAME or NAME(arg) is resolved by calling getNAME(arg);
			// tags without such a method are looked up among the keywords
			//

			String method = key;
			StringBuffer methodName = new StringBuffer("get");
			StringBuffer stringArg = new StringBuffer("");
			// Example: "DATE(yyyyMMdd)" yields method getDATE with argument "yyyyMMdd"; "YEAR"
			// becomes "YEAR()", giving getYEAR an empty argument.
			int s = method.indexOf("(");

			if (-1 == s)
			{
				s = method.length();
				method = method + "()";
			}

			for (int i = 0; i < s; i++)
				methodName.append(method.charAt(i));

			for (int i = s + 1; i < method.length() - 1; i++)
				stringArg.append(method.charAt(i));


			Class paramTypes[] = {"".getClass()};
			Object paramValues[] = {stringArg.toString()};

			// getMethod finds only public methods taking one String.
			Method m = this.getClass().getMethod(methodName.toString(), paramTypes);
			return (String) m.invoke(this, paramValues);
		}

		catch (NoSuchMethodException nsme)
		{
			// Unknown tags fall back to the keyword map, giving null when no keyword was ever set.
			return (null == map) ? null : (String) map.get(key);
		}
		catch (SecurityException ex)
		{
		}
		catch (Exception ex)
		{
		}

		return "";
	}

	public void endOfMapping(String doc)
	{
		filename = doc;
	}

	public String getResult()
	{
		return filename;
	}



	public String getYEAR(String arg)
	{
		String yearStr = "" + cal.get(Calendar.YEAR);
		if (yearStr.length() == 1) yearStr = "0" + yearStr;

		return yearStr;
	}

	public String getMONTH(String arg)
	{
		// Calendar months start at zero, so March is 2 + 1, padded to "03".
		String monthStr = "" + (cal.get(Calendar.MONTH) + 1);
		if (monthStr.length() == 1) monthStr = "0" + monthStr;

		return monthStr;
	}

	public String getDAY(String arg)
	{
		String dayStr = "" + cal.get(Calendar.DAY_OF_MONTH);
		if (dayStr.length() == 1) dayStr = "0" + dayStr;

		return dayStr;
	}

	public String getTIME(String arg)
	{
		// Milliseconds since the epoch from the live clock, not the snapshot.
		return "" + Calendar.getInstance().getTime().getTime();
	}

	public String getSEQNO(String arg)
	{
		return "" + counter++;
	}

	public String getSECTION(String arg)
	{
		return section;
	}

	public String getPATH(String arg)
	{
		if (null == proPath)
			makeFilepath();

		return proPath;
	}

	public String getFILENAME(String arg)
	{
		if (null == proFilename)
			makeFilepath();

		return proFilename;
	}

	public String getDATE(String arg)
	{
		return (new SimpleDateFormat(arg)).format(cal.getTime());
	}


	/**
	 * Splits filename at its last slash or backslash: "a/b/c.txt" gives file "c.txt" and path "b".
	 * With no separator the path stays null, so PATH expands to null.
	 */
	private void makeFilepath()
	{
		int x = filename.lastIndexOf('/');
		int y = filename.lastIndexOf('\\');
		x = (x > y) ? x : y;

		if (x >= 0)
		{
			proPath = path(filename.substring(0, x));
			proFilename = filename.substring(x + 1);
		}
		else
			proFilename = filename;
	}


	/**
	 * Drops text up to the first separator when both kinds appear, otherwise up to the first of
	 * the one kind present.
	 */
	private String path(String filename)
	{
		int x = filename.indexOf('/');
		int y = filename.indexOf('\\');
		x = (x < y) ? x : y;

		if (x >= 0)
			return filename.substring(x + 1);

		x = filename.indexOf('/');
		y = filename.indexOf('\\');
		x = (x > y) ? x : y;

		if (x >= 0)
			return filename.substring(x + 1);

		return filename;
	}


	public static void main(String args[])
	{
		FileNamePolicy policy = new FileNamePolicy(args[0]);

		policy.setKeyword("HAPPY", "fellsgood");
	}
}
