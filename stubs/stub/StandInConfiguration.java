/*
 * Part of the stand-in service: twitter4j's settings for it. twitter4j reads every service address
 * from twitter4j.properties except the media upload one; this factory, named by the JVM setting
 * twitter4j.configurationFactory, reads them all from there, that one (uploadBaseURL) too.
 */
package stub;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationFactory;
import twitter4j.conf.ConfigurationBuilder;

public class StandInConfiguration implements ConfigurationFactory {
	@Override
	public Configuration getInstance() {
		return getInstance(null);
	}

	@Override
	public Configuration getInstance(String treePath) {
		Properties properties = new Properties();
		try (InputStream in = StandInConfiguration.class.getResourceAsStream("/twitter4j.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new ConfigurationBuilder()
				.setRestBaseURL(properties.getProperty("restBaseURL"))
				.setUploadBaseURL(properties.getProperty("uploadBaseURL"))
				.setOAuthRequestTokenURL(properties.getProperty("oauth.requestTokenURL"))
				.setOAuthAuthorizationURL(properties.getProperty("oauth.authorizationURL"))
				.setOAuthAccessTokenURL(properties.getProperty("oauth.accessTokenURL"))
				.setOAuthAuthenticationURL(properties.getProperty("oauth.authenticationURL"))
				.build();
	}

	@Override
	public void dispose() {
	}
}
