/*
 * Contract for results that write themselves into a servlet response and report success, with one
 * shared log4j logger.
 */
package com.nordelor.response;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public interface IResponse {

	Logger LOG = Logger.getLogger(IResponse.class);

	void shipToResponse(HttpServletRequest request, HttpServletResponse response);

	boolean isSuccess();
}
