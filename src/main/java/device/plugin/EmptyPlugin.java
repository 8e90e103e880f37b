/*
 * Marker implementation of RequestContext with no members of its own.
 */
package device.plugin;

import com.zebra.ds.webdriver.lib.server.RequestContext;

public class EmptyPlugin implements RequestContext {
}
