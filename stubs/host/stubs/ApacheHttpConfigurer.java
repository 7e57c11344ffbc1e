/*
 * Not a stand-in: Robolectric set-up. android-all carries old copies of a few org.apache.http classes
 * (conn.ssl.*, conn.scheme.*), and Robolectric's sandbox prefers them over httpclient 4.5, which the
 * AWS S3 client needs (NoSuchFieldError INSTANCE in SSLConnectionSocketFactory). This configurer,
 * named in src/test/resources/META-INF/services/org.robolectric.config.AndroidConfigurer, leaves
 * org.apache.http to the test class path.
 */
package stubs;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

public class ApacheHttpConfigurer extends AndroidConfigurer {
	public ApacheHttpConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
