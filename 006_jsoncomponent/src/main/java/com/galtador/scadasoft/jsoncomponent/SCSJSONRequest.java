package com.galtador.scadasoft.jsoncomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation of a method as a base component request.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface SCSJSONRequest {
	/**
	 * @return Request name.
	 */
	String value();
	
	/**
	 * @return Request description.
	 */
	String description() default "";
	
	/**
	 * @return Request flag for long running operation.
	 */
	boolean longRunning() default false;
	
	/**
	 * @return Input Parameters.
	 */
	SCSJSONParameter[] inputParam() default {};
	
	/**
	 * @return Output Parameters.
	 */
	SCSJSONParameter[] outputParam() default {};
}
