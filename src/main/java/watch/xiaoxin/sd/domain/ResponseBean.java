/*
 * Pairs an HTTP status code with the response body, which stays null unless the body was read.
 */
package watch.xiaoxin.sd.domain;

/**
 * net response
 *
 */
public class ResponseBean {
	public int retCode = 0;
	public String content = null;
}
