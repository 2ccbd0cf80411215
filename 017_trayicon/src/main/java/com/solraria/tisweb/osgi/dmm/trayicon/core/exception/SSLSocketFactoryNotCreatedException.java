package com.solraria.tisweb.osgi.dmm.trayicon.core.exception;

import java.io.IOException;

/**
 * This exception is throw by
 * {@link com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultRequestHandler}
 * when instance of SSLSocketFactory is not created because of some problem
 **/
public class SSLSocketFactoryNotCreatedException extends IOException {
}
