// Stand-in for the AWS SDK (Cognito sign-in and the Polly speech service are cloud services that
// can't be reached here): the presigned speech URL
// is computed from the request, with no network call: the base URL from the system property
// "polly.url" (default http://localhost:8089/speech) with the query parameters Text (URL-encoded),
// VoiceId, OutputFormat and Engine.
package com.amazonaws.services.polly;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.polly.model.SynthesizeSpeechPresignRequest;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class AmazonPollyPresigningClient {
    public AmazonPollyPresigningClient(CognitoCachingCredentialsProvider credentialsProvider) {
    }

    public URL getPresignedSynthesizeSpeechUrl(SynthesizeSpeechPresignRequest request) {
        String base = System.getProperty("polly.url", "http://localhost:8089/speech");
        String query = "Text=" + encode(request.getText())
                + "&VoiceId=" + encode(request.getVoiceId())
                + "&OutputFormat=" + encode(String.valueOf(request.getOutputFormat()))
                + "&Engine=" + encode(String.valueOf(request.getEngine()));
        try {
            return new URL(base + "?" + query);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
