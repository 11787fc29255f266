/*
 * Converts between Date and text in the pattern yyyy-MM-dd HH:mm:ss.SSS, using one shared
 * formatter.
 */
package com.galtador.scadasoft.datatypes;

import com.galtador.scadasoft.datatypes.client.ScsData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScsDateFormatter {

	// a SimpleDateFormat isn't thread safe, so be careful when using it : synchronized is required.
	private static final SimpleDateFormat s_dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS") ;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ScsData.class);

	/**
	 * Both methods are static synchronized, so they lock the same class object; on a parse failure
	 * the error is logged and the current time is returned.
	 */
	public synchronized static Date string2date(String ds){
		Date d = new Date();
		try{
			d = s_dateFormatter.parse(ds);
		}
		catch(ParseException e){
			LOGGER.error("Fail to parse the String into Date", e);
		}
		return d;
	}
	
	public synchronized static String date2string(Date d){
		return s_dateFormatter.format(d);
	}
}
