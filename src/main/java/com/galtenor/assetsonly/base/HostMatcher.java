/*
 * Accepts a TLS peer only when the requested hostname equals the stored host exactly,
 * case-sensitively, without looking at the session's certificate names.
 */
package com.galtenor.assetsonly.base;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

class HostMatcher implements HostnameVerifier {
		final String host;

		HostMatcher(String host) {
			this.host = host;
		}

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return host.equals(hostname);
		}
	}
