// Stand-in for the AWS SDK (Cognito sign-in and the Polly speech service are cloud services that
// can't be reached here): the text, voice, format and engine of a speech request.
package com.amazonaws.services.polly.model;

public class SynthesizeSpeechPresignRequest {
    private String text;
    private String voiceId;
    private OutputFormat outputFormat;
    private Engine engine;

    public SynthesizeSpeechPresignRequest withText(String text) {
        this.text = text;
        return this;
    }

    public SynthesizeSpeechPresignRequest withVoiceId(String voiceId) {
        this.voiceId = voiceId;
        return this;
    }

    public SynthesizeSpeechPresignRequest withOutputFormat(OutputFormat outputFormat) {
        this.outputFormat = outputFormat;
        return this;
    }

    public SynthesizeSpeechPresignRequest withEngine(Engine engine) {
        this.engine = engine;
        return this;
    }

    public String getText() {
        return text;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public OutputFormat getOutputFormat() {
        return outputFormat;
    }

    public Engine getEngine() {
        return engine;
    }
}
