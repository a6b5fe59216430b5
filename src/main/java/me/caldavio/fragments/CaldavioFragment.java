package me.caldavio.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;

import me.caldavio.R;
import me.caldavio.model.AvatarManager;
import me.caldavio.model.Message;
import me.caldavio.model.Partner;
import me.caldavio.model.Thread;
import me.caldavio.model.User;
import me.caldavio.model.utils.CallbackCaldavio;

import org.java_websocket.WebSocket;

/**
 * Chat screen: restores saved partner, thread and user state, registers the user and the thread,
 * opens the websocket and shows the connection status in a banner.
 */
public class CaldavioFragment extends Fragment implements
		PropertyChangeListener {

	private EditText msgTextBox;
	private Button sentBtn;
	private TextView status;

	private RetryConnectionSuggestion rcs;
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_caldavio, container,
				false);
		// The same preferences file is used for loading here and for saving in onPause and in the
		// registration callback.
		sp = getActivity().getSharedPreferences("com.caldavio.caldavioLib", Context.MODE_PRIVATE);

		// keep instance
		setRetainInstance(true);

		// try to load thread info from phone memory
		Thread.getInstance().loadFromPhone(sp);

		// try to load partner info from phone memory
		if (Partner.getInstance().getApikey() == null
				|| Partner.getInstance().getApikey().equals("")) {
			// Loaded from storage only when no non-empty API key is already held in memory.
			Partner.getInstance().loadFromPhone(sp);
		}

		// use child fragment
		CaldavioMessagesFragment tmf = new CaldavioMessagesFragment();
		// Listens for thread property changes so the send button and the status banner follow the
		// socket state.
		Thread.getInstance().addPropertyChangeListener(this);
		getChildFragmentManager().beginTransaction()
				.add(R.id.messages_frg, tmf).commit();

		// The thread and the avatar manager are given the child list so they can refresh it when
		// messages or avatars change.
		Thread.getInstance().setTmf(tmf);
		AvatarManager.getInstance().setDelegate(tmf);

		// TextBox и кнопка отправки
		msgTextBox = (EditText) rootView.findViewById(R.id.editText);
		sentBtn = (Button) rootView.findViewById(R.id.send);
		status = (TextView) rootView.findViewById(R.id.caldavio_status);

		msgTextBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Both branches call setConnected, which reopens the websocket whenever it is not
				// open, so typing also triggers reconnection.
				if (s.length() > 0 && Thread.getInstance().isSocketOpen()) {
					sentBtn.setBackgroundResource(R.drawable.caldavio_send);
					setConnected();
				} else {
					setConnected();
					sentBtn.setBackgroundResource(R.drawable.caldavio_send_disabled);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});

		sentBtn.setBackgroundResource(R.drawable.caldavio_send_disabled);
		sentBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Thread.getInstance().isSocketOpen()
						&& msgTextBox.getText().toString().length() > 0) {
					// The socket is open but the client is missing or not OPEN: the close is
					// flagged as commanded before a fresh connection is made.
					if (Thread.getInstance().getmWebSocketClient() != null
							&& Thread
									.getInstance()
									.getmWebSocketClient()
									.getReadyState() == WebSocket.READYSTATE.OPEN) {
						Message msg = new Message();
						msg.setText(msgTextBox.getText().toString());
						msg.setSender("Me");
						msg.setSender_id(User.getInstance().getId());
						msg.setTmpid(UUID.randomUUID().toString());
						Thread.getInstance().sendMessage(msg);
						msgTextBox.getText().clear();
					} else {
						setConnecting();
						Thread.getInstance().setSocketClosingByCommand(true);
						if (Thread.getInstance().getmWebSocketClient() != null)
							Thread.getInstance().getmWebSocketClient().close();
						Thread.getInstance().connectWebSocket();
					}
				}
			}
		});

		return rootView;
	}

	/**
	 * Order: load or register the user, then validate the partner API key if not yet verified,
	 * then Callback initialises or refreshes the thread. Any failure shows the retry dialog.
	 */
	private void registerUserAndInitThread() {

		try {
			setConnecting();

			final SharedPreferences sp_local = sp;

			if (User.getInstance().getId() == null
					|| User.getInstance().getId().equals("")) {
				// load from phone memory
				User.getInstance().loadFromPhone(sp_local);

				// init Avatar Manager
				if (!AvatarManager.getInstance().isInitialized())
					AvatarManager.getInstance().init(getActivity());

				// Still no id after loading from storage, so register. The id is saved only when
				// registration succeeds.
				if (User.getInstance().getId() == null
						|| User.getInstance().getId().equals("")) {
					User.getInstance().registration(new CallbackCaldavio() {
						@Override
						public void run() {

							try {
								if (getSuccess()) {
									User.getInstance().saveToPhone(sp_local);

									if (!Partner.getInstance().isVerified())
										Partner.getInstance().validateApiKey(
												new Callback());
									else {
										CallbackCaldavio r = new Callback();
										r.setSuccess(true);
										r.run();
									}

								} else {
									setDisconnected();

									// Show error - no internet connection
									// suggestion
									showRetry();
								}

							} catch (Exception e) {
								setDisconnected();
								// Show error - no internet connection
								// suggestion
								showRetry();
							}
						}

					});
				} else {
					// User loaded from storage: the thread starts once the partner is verified.
					if (!Partner.getInstance().isVerified())
						Partner.getInstance().validateApiKey(new Callback());
					else {
						CallbackCaldavio r = new Callback();
						r.setSuccess(true);
						r.run();
					}
				}
			} else {
				if (!Partner.getInstance().isVerified())
					Partner.getInstance().validateApiKey(new Callback());
				else {
					CallbackCaldavio r = new Callback();
					r.setSuccess(true);
					r.run();
				}
			}

		} catch (Exception e) {
			setDisconnected();
			// Show error - no internet connection suggestion
			showRetry();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, and again from the retry dialog.
		registerUserAndInitThread();
	}

	@Override
	public void onPause() {
		super.onPause();

		try {

			// save partner info
			Partner.getInstance().saveToPhone(sp);

			// save thread info
			Thread.getInstance().saveToPhone(sp);

			// close socket
			Thread.getInstance().setSocketClosingByCommand(true);
			Thread.getInstance().getmWebSocketClient().close();
			// rcs is null until showRetry has run once; the resulting exception is caught below.
			rcs.dismiss();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After the partner check succeeds: a thread id of zero or less means none exists yet, so one
	 * is created before history loads and the websocket opens.
	 */
	private class Callback extends CallbackCaldavio {
		@Override
		public void run() {
			try {

				if (this.getSuccess()) {

					if (Thread.getInstance().getId() <= 0) {
						// custom callback

						CaldavioFragment.this.setConnecting();

						Thread.getInstance().initThread(
								new CallbackCaldavio() {
									@Override
									public void run() {
										if (this.getSuccess()) {

											// Before connectWebSocket, which runs without waiting
											// for history to finish.
											loadHistory();

											// start websocket
											Thread.getInstance()
													.connectWebSocket();
										} else {
											setDisconnected();

											// Show error - no internet
											// connection suggestion
											showRetry();
										}
									}

								});

					} else {
						CaldavioFragment.this.setUpdating();
						// async history loading
						loadHistory();

						// start websocket
						Thread.getInstance().connectWebSocket();
					}
				} else {
					setDisconnected();

					// Show error - no internet connection suggestion
					showRetry();
				}
			} catch (Exception e) {
				setDisconnected();

				// Show error - no internet connection suggestion
				showRetry();
			}

		}

		private void loadHistory() {
			Thread.getInstance().loadHistory(new CallbackCaldavio() {
				@Override
				public void run() {
					if (this.getSuccess()) {
						setConnected();
					} else {
						setDisconnected();

						// Show error - no internet
						// connection suggestion
						showRetry();
					}

				}

			});
		}
	}

	/**
	 * A new dialog is made on each failure; the retry action runs the whole registration chain
	 * again.
	 */
	private void showRetry() {
		rcs = new RetryConnectionSuggestion();

		rcs.setFunc(new CallbackCaldavio() {
			@Override
			public void run() {
				registerUserAndInitThread();
			}
		});

		try {
			rcs.show(getChildFragmentManager().beginTransaction(),
					"caldavio_presentation");

		} catch (Exception e) {

		}

	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {

		// Listeners may fire off the UI thread, so view updates are posted to the main looper.
		new Handler(Looper.getMainLooper())
				.post(new Runnable() {
					public void run() {

						if (Thread.getInstance().isSocketOpen()) {

							if (msgTextBox.getText().toString().length() > 0)
								sentBtn.setBackgroundResource(R.drawable.caldavio_send);
							else
								sentBtn.setBackgroundResource(R.drawable.caldavio_send_disabled);

							setConnected();

						} else {

							sentBtn.setBackgroundResource(R.drawable.caldavio_send_disabled);

							setConnecting();
						}
					}
				});
	}

	private void showStatus() {
		status.setVisibility(View.VISIBLE);
	}

	private void hideStatus() {
		// Hides the banner 3.5 s after it turns to connected, if still connected; the ticks are
		// unused.
		new CountDownTimer(3500, 1000) {
			public void onTick(long milliseconds) {
			}

			public void onFinish() {
				if (Thread.getInstance().isSocketOpen())
					status.setVisibility(View.GONE);
			}
		}.start();
	}

	private void setDisconnected() {
		if (status.getVisibility() == View.GONE)
			showStatus();
		status.setBackgroundColor(Color.parseColor("#FFFF0000"));
		status.setText(R.string.CaldavioTopLabelDisconnected);
	}

	private void setConnecting() {
		if (status.getVisibility() == View.GONE)
			showStatus();
		status.setBackgroundColor(Color.parseColor("#FFFF8800"));
		status.setText(R.string.CaldavioTopLabelConnecting);
	}

	private void setUpdating() {
		if (status.getVisibility() == View.GONE)
			showStatus();
		status.setBackgroundColor(Color.parseColor("#FFFF8800"));
		status.setText(R.string.CaldavioTopLabelUpdating);
	}

	private void setConnected() {
		// Open socket: green banner that later hides. Otherwise the client is closed as commanded
		// and a new connection is started.
		if (Thread.getInstance().isSocketOpen()) {
			status.setBackgroundColor(Color.parseColor("#FF00FF00"));
			status.setText(R.string.CaldavioTopLabelConnected);
			hideStatus();
		} else {
			setConnecting();

			Thread.getInstance().setSocketClosingByCommand(true);
			if (Thread.getInstance().getmWebSocketClient() != null)
				Thread.getInstance().getmWebSocketClient().close();
			Thread.getInstance().connectWebSocket();
		}
	}
}
