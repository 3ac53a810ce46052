/*
 * Requests a Play Integrity token for a caller-supplied nonce, unwraps it with keys read from the
 * app's assets, and reports the outcome to a Handler. CreateNonce produces a random Base64 nonce.
 * SendIntegrityRequest sends that nonce and, on success, passes the returned token to
 * DecryptIntegrityRespons. The Handler message's what code tells the outcome: 0 carries the
 * payload string, 1 a request failure message, and -1 to -4 the message of a decryption-side
 * error.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.spec.SecretKeySpec;

import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwx.JsonWebStructure;
import org.jose4j.lang.JoseException;

public abstract class ToolIntegrity {
	/**
	 * Builds 21 characters, each chosen by a SecureRandom index into the fixed string, then
	 * Base64-encodes their bytes; 21 bytes encode to 28 Base64 characters.
	 */
	static public String CreateNonce()
	{
		Random random = new SecureRandom();
		String str = "LOBOLTEAM2018";
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < 21; i++)
		{
			int j = Math.abs(random.nextInt()) % str.length();
			sb.append(str.substring(j, j + 1));
		}
		return android.util.Base64.encodeToString(sb.toString().getBytes(), Base64.DEFAULT);
	}

	/**
	 * Unwraps two layers. The token is a compact JWE opened with an AES key, and its payload is a
	 * compact JWS whose own payload is returned. Each key is the first line of its asset file,
	 * Base64-decoded; the verification key must be an X.509-encoded EC public key, or
	 * generatePublic throws InvalidKeySpecException.
	 */
	static public String DecryptIntegrityRespons(Context context, String token) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException, JoseException
	{
		InputStream DecryptionKeyInputStream = context.getAssets().open("-keys-integrity-/DecryptionKey");
		InputStream VerificationKeyInputStream = context.getAssets().open("-keys-integrity-/VerificationKey");

		BufferedReader DecryptionKeybuffer = new BufferedReader(new InputStreamReader(DecryptionKeyInputStream));
		BufferedReader VerificationKeybuffer = new BufferedReader(new InputStreamReader(VerificationKeyInputStream));

		String DecryptionKeyStr = DecryptionKeybuffer.readLine();
		String VerificationKeyStr = VerificationKeybuffer.readLine();

		byte[] decodeDecryptionKey = android.util.Base64.decode(DecryptionKeyStr, android.util.Base64.DEFAULT);
		byte[] decodeVerificationKey = android.util.Base64.decode(VerificationKeyStr, android.util.Base64.DEFAULT);

		SecretKeySpec secretKeySpec = new SecretKeySpec(decodeDecryptionKey, "AES");

		KeyFactory keyFactory = KeyFactory.getInstance("EC");
		PublicKey publicKey = keyFactory.generatePublic((new X509EncodedKeySpec(decodeVerificationKey)));

		JsonWebEncryption jwe = (JsonWebEncryption) JsonWebStructure.fromCompactSerialization(token);
		jwe.setKey(secretKeySpec);

		JsonWebSignature jws = (JsonWebSignature) JsonWebStructure.fromCompactSerialization(jwe.getPayload());
		jws.setKey(publicKey);

		return jws.getPayload();
	}

	/**
	 * Registers listeners on the token task and returns at once. The Handler gets one message from
	 * the failure callback or one from the success callback.
	 */
	static public void SendIntegrityRequest(final Context context, final Handler handlerIntegrityResponse, String nonce)
	{
		IntegrityManager integrityManager = IntegrityManagerFactory.create(context.getApplicationContext());
		Task<IntegrityTokenResponse> task = integrityManager.requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(nonce).build());

		task.addOnCanceledListener(new OnCanceledListener()
		{
			@Override
			public void onCanceled()
			{
			}
		});

		task.addOnCompleteListener(new OnCompleteListener<IntegrityTokenResponse>()
		{
			@Override
			public void onComplete(Task<IntegrityTokenResponse> task)
			{
			}
		});

		// Code 1 carries the task exception's message, which may be null.
		task.addOnFailureListener(new OnFailureListener()
		{
			@Override
			public void onFailure(Exception e)
			{
				// Handle failure
				handlerIntegrityResponse.sendMessage(handlerIntegrityResponse.obtainMessage(1, e.getMessage()));
			}
		});

		task.addOnSuccessListener(new OnSuccessListener<IntegrityTokenResponse>()
		{
			@Override
			public void onSuccess(IntegrityTokenResponse integrityTokenResponse)
			{
				String token = integrityTokenResponse.token();
				try
				{
					// Decryption runs inside the success callback. Each declared exception gets
					// its own code: -1 for reading the key assets, -2 for a missing algorithm, -3
					// for a bad key encoding and -4 for JOSE parsing.
					String jws = DecryptIntegrityRespons(context, token);
					handlerIntegrityResponse.sendMessage(handlerIntegrityResponse.obtainMessage(0, jws));
				} catch(IOException e) {
					handlerIntegrityResponse.sendMessage(handlerIntegrityResponse.obtainMessage(-1, e.getMessage()));
				} catch(NoSuchAlgorithmException e) {
					handlerIntegrityResponse.sendMessage(handlerIntegrityResponse.obtainMessage(-2, e.getMessage()));
				} catch(InvalidKeySpecException e) {
					handlerIntegrityResponse.sendMessage(handlerIntegrityResponse.obtainMessage(-3, e.getMessage()));
				} catch(JoseException e) {
					handlerIntegrityResponse.sendMessage(handlerIntegrityResponse.obtainMessage(-4, e.getMessage()));
				}
			}
		});
	}
} // +ToolIntegrity
