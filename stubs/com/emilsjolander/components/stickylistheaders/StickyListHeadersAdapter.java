// The old package of the stickylistheaders adapter interface: hands on to the served se.emilsjolander one.
package com.emilsjolander.components.stickylistheaders;

public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
}
