/*
 * Stand-in for the Facebook SDK's Response (a sign-in service, not rebuilt here). The stand-in's
 * requests answer from the signed-in session, so a response carries nothing more.
 */
package com.facebook;

public class Response {
}
