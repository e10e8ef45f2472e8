package org.torrirex.server;

/**
 * Last-resort handling for exceptions a request handler did not deal with. The handler may itself
 * throw.
 */
public interface ExceptionHandler {
    
   /**
    * Handle an exception when an exception can not be handled by the 
    * request handler.
    * 
    * @param requestContext the request context
    * @param t the exception to handle
    * @throws Exception if exception can not be thrown to the caller
    */
   void handleException(RequestContext requestContext, Throwable t) throws Exception;
   
}
