/*
 * Builds a PEM-encoded certificate signing request for a given key pair, with subject fields fixed
 * by the constants below, giving the kind of CSR string that requestCert sends to the bridge.
 */
package com.dradalor.bridgesetup.helper;

import com.dradalor.sharedutils.SecurityUtils;

import java.io.IOException;
import java.security.KeyPair;

import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

public class PairingHelper
{
	private static final String COMMON_NAME = "Acme Client";
	private static final String STATE = "Example State";
	private static final String COUNTRY = "US";
	/**
	 * The Java literal yields one backslash before the comma, the escape that distinguished-name
	 * values use for commas.
	 */
	private static final String ORG_NAME = "Acme Devices\\, Ltd.";
	private static final String LOCATION = "Springfield";
	
	public static String generateCSR(KeyPair appCertKeypair) throws OperatorCreationException, IOException
	{
		PKCS10CertificationRequest request = SecurityUtils.generateCertificateSigningRequest(appCertKeypair, COMMON_NAME, COUNTRY, ORG_NAME, null, LOCATION, STATE, null, null);
		return SecurityUtils.getPemFromCSR(request);
	}
}
