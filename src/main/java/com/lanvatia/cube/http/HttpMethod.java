/*
 * HTTP methods for the http package; GET is the only one.
 */
package com.lanvatia.cube.http;

public enum HttpMethod {
	GET
}
