/*
 * Runs a speech-recognition round as soon as the screen opens. startListening sends a free-form
 * zh-CN request that asks for partial results, and partial text replaces the prompt as it arrives.
 * The first final candidate is returned to the caller. Any error, or a final result with no
 * candidates, shows a retry message and swaps the End button for Start, which begins a new round.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.TextView;

import com.galrero.R;

import java.util.ArrayList;

/**
 * 语音输入：系统的语音识别把说的话变成文字，以 extra "result" 返回给打开它的页面
 */
public class SpeechActivity extends Activity implements RecognitionListener, View.OnClickListener {

	private SpeechRecognizer recognizer;
	private TextView tvText;
	private View btnStartSpeech;
	private View btnEndSpeech;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speech);
		tvText = (TextView) findViewById(R.id.tvText);
		btnStartSpeech = findViewById(R.id.btnStartSpeech);
		btnEndSpeech = findViewById(R.id.btnEndSpeech);
		btnStartSpeech.setOnClickListener(this);
		btnEndSpeech.setOnClickListener(this);
		// The activity is the recognizer's listener, so every recognition callback below arrives
		// here.
		recognizer = SpeechRecognizer.createSpeechRecognizer(this);
		recognizer.setRecognitionListener(this);
		startListening();
	}

	private void startListening() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		// Without partial results onPartialResults is not called, and the text would stay on the
		// prompt until the end.
		intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
		recognizer.startListening(intent);
		tvText.setText(R.string.text_iat_begin);
		// Only the button that applies is visible: End while listening, Start after an error.
		btnStartSpeech.setVisibility(View.GONE);
		btnEndSpeech.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnStartSpeech) {
			startListening();
		} else if (v.getId() == R.id.btnEndSpeech) {
			// Stops capturing audio. The recognizer then still answers through onResults or
			// onError.
			recognizer.stopListening();
		}
	}

	@Override
	public void onResults(Bundle results) {
		ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (texts == null || texts.isEmpty()) {
			// An empty final answer is treated as no match, so the user gets the retry screen
			// instead of an empty result.
			onError(SpeechRecognizer.ERROR_NO_MATCH);
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("result", texts.get(0)));
		finish();
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
		ArrayList<String> texts = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (texts != null && !texts.isEmpty()) {
			tvText.setText(texts.get(0));
		}
	}

	@Override
	public void onError(int error) {
		// The error code is not used: every error gets the same message.
		tvText.setText("没有听清，请再说一次");
		btnStartSpeech.setVisibility(View.VISIBLE);
		btnEndSpeech.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Releases the recognizer before the activity goes away.
		recognizer.destroy();
		super.onDestroy();
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}
}
