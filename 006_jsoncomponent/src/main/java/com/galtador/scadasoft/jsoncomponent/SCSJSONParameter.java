package com.galtador.scadasoft.jsoncomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation of a method as a base component parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface SCSJSONParameter {
	/**
	 * Get the name of the parameter.
	 * @return the name of the parameter
	 */
	String value();
	
	/**
	 * Get the parameter mandatory status.
	 * @return the parameter mandatory status
	 */
	boolean mandatory() default false;
	
	/**
	 * Get the parameter type.
	 * @return the parameter type
	 */
	SCSJSONParamType type() default SCSJSONParamType.STRING;
	
	/**
	 * Get the default value for the parameter.
	 * @return the default value of the parameter
	 */
	String defaultValue() default "";
	
	/**
	 * Get the parameter optional description of the parameter
	 * @return the parameter description
	 */
	String description() default "";
	
	/**
	 * SCSJSONParameter type enumeration.
	 */
	public enum SCSJSONParamType { STRING, ARRAY, BOOLEAN, NUMBER, ISO8601, BASE64, OBJECT }
}
