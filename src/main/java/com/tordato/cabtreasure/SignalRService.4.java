/*
 * An Android service that forwards driver actions to a SignalR hub. Each send method invokes one
 * named server method through the shared hub proxy, usually with a single string argument, and
 * attaches completion and error callbacks. A failure is reported to whichever listener field is
 * registered for that action, using null, an empty string or "exceptionoccured" as the failure
 * value; most successes are only logged. Successful POB and clear-job requests also set flags in
 * the default shared preferences, and every third successful location send restarts the
 * connection.
 */
package com.tordato.cabtreasure;

import android.app.Service;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

public class SignalRService extends Service implements SetLatLngFirst {
	//hub proxy object
	private HubProxy mHubProxy;

	/**
	 * The default shared preferences, fetched the first time a POB or clear-job request succeeds
	 * and reused after that.
	 */
	private SharedPreferences sp;

	/**
	 * Each listener is notified only when its matching request fails, and a null field means the
	 * failure is just logged or dropped. Listeners get different failure values (null, "" or
	 * "exceptionoccured"), so each caller must check for its own.
	 */
	driverListListner DriverListListner = null;
	driverLogoutListner DriverLogoutListner = null;
	driverSendMsgListner DriverSendMsgListner = null;
	driverAcceptJobListner DriverAcceptListner = null;
	driverPOBListner DriverPOBListner = null;
	driverClearJobListner DriverClearJobListner = null;
	driverOfficeBase DriverOfficeBase = null;
	driverPlots DriverPlotListner = null;
	driverFOJRejectListner DriverFOJRejectListner = null;
	driverPreJobAcceptListner DriverPreJobAcceptListner = null;
	driverPreJobRejectListner DriverPreJobRejectListner = null;
	driverPreJobStartListner DriverPreJobStartListner = null;
	private driverLogoutAuthListner DriverLogoutAuthListner = null;
	private rejectJobAuthFromPDA RejectJobAuthFromPDA = null;

	/**
	 * Requests reject-job authorisation for a booking. Only a failure reaches
	 * RejectJobAuthFromPDA, which is passed null.
	 */
	public void sendDriverRejectJobAuth(String bookingJobID) {

		mHubProxy.invoke("requestRejectJobAuth", bookingJobID)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							// Any exception thrown while logging the result is swallowed by the
							// empty catch, so a completed call never raises an error to the
							// caller.
							Log.e("", arg0.toString());
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage().toString());
						if (RejectJobAuthFromPDA != null) {
							RejectJobAuthFromPDA.getrejectJobListner(null);
						}
					}
				});

	}

	/**
	 * Sends an FOJ action, with the failure listener chosen by the message suffix.
	 */
	public void sendDriverFOJStatus(String message) {

		mHubProxy.invoke("fojActionButton", message)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							Log.e("", arg0.toString());
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage().toString());

						// For example, a message ending in "16" fails to the FOJ reject listener
						// with null, while a message with any other ending fails to the accept
						// listener.
						if (message.endsWith("16")) {
							if (DriverFOJRejectListner != null) {
								DriverFOJRejectListner.getDriverFojRejectStatus(null);
							}
						}

						else {
							if (DriverAcceptListner != null) {
								DriverAcceptListner.getdriverAcceptJobListner(null);
							}
						}

					}
				});
	}

	/**
	 * Starts an FOJ job for the driver; a failure is only logged, with no listener notified.
	 */
	public void sendDriverFOJStart(String driverId) {
		mHubProxy.invoke("fojJobStart", driverId)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							Log.e("", arg0.toString());
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage().toString());

					}
				});
	}

	/**
	 * Sends a pre-job action; as in the FOJ case, the message suffix picks which listener hears
	 * about a failure.
	 */
	public void sendDriverPreJobStatus(String message) {

		mHubProxy.invoke("preJobActionButton", message)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							Log.e("", arg0.toString());
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage().toString());

						// This check includes the equals sign, so "x=11" goes to the reject
						// listener but "x=111" does not end with "=11" and goes to the accept
						// listener.
						if (message.endsWith("=11")) {
							if (DriverPreJobRejectListner != null) {
								DriverPreJobRejectListner.getDriverPreJobRejectStatus(null);
							}
						}

						else {
							if (DriverPreJobAcceptListner != null) {
								DriverPreJobAcceptListner.getDriverPreJobAcceptStatus(null);
							}
						}

					}
				});
	}

	/**
	 * A failure here passes null to DriverPreJobStartListner.
	 */
	public void sendDriverPreJobStart(String driverId) {
		mHubProxy.invoke("preJobStart", driverId)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							Log.e("", arg0.toString());
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage().toString());
						if (DriverPreJobStartListner != null) {
							DriverPreJobStartListner.getDriverPreJobStartListner(null);
						}
					}
				});

	}

	/**
	 * Recover, no-pickup and no-pickup authorisation requests only log their errors and notify no
	 * listener.
	 */
	public void sendRecoverJob(String bookingJobID) {
		mHubProxy.invoke("requestRecoverJob", bookingJobID)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							Log.e("", arg0.toString());
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {

					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage().toString());
					}
				});

	}

	public void sendNoPickupJob(String bookingJobID) {

		mHubProxy.invoke("actionButton", bookingJobID).done(new Action<Void>() {
			@Override
			public void run(Void arg0) throws Exception {
				try {
					Log.e("", arg0.toString());
				} catch (Exception e) {
				}
			}
		}).onError(new ErrorCallback() {
			@Override
			public void onError(Throwable error) {
				Log.e("", error.getLocalizedMessage().toString());

			}
		});

	}

	public void sendNoPickupJobAuth(String bookingJobID) {
		mHubProxy.invoke("requestNoPickup", bookingJobID)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							Log.e("", arg0.toString());
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage().toString());

					}
				});

	}

	public void sendDriverPob(String driverId) {
		// A failure passes "exceptionoccured" to DriverPOBListner.
		mHubProxy.invoke("requestPob", driverId).done(new Action<Void>() {
			@Override
			public void run(Void arg0) throws Exception {
				try {
					// Preferences are loaded from the base context on first use so the field can
					// be shared with the clear-job callback.
					if (sp == null) {
						sp = PreferenceManager
								.getDefaultSharedPreferences(getBaseContext());
					}
					// commit writes synchronously, so the flag is stored before the callback
					// returns.
					sp.edit().putBoolean("pobActions4", true).commit();
				} catch (Exception e) {
				}
			}
		}).onError(new ErrorCallback() {
			@Override
			public void onError(Throwable error) {
				if (DriverPOBListner != null) {
					DriverPOBListner.getdriverPOBListner("exceptionoccured");
				}
			}
		});
	}

	/**
	 * Mirrors the POB flow: success sets clearActions4 and failure passes "exceptionoccured" to
	 * DriverClearJobListner.
	 */
	public void sendDriverClear(String driverId) {
		mHubProxy
				.invoke("requestClearJob", driverId)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							if (sp == null) {
								sp = PreferenceManager
										.getDefaultSharedPreferences(getBaseContext());
							}
							sp.edit().putBoolean("clearActions4", true)
									.commit();
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						if (DriverClearJobListner != null) {
							DriverClearJobListner
									.getdriverClearJobListner("exceptionoccured");
						}
					}
				});

	}

	public void sendDriverPlots(String driverId, boolean bid) {

		String serverMethod = "requestPlots";
		// When bid is true the server method is "requestPlotsBidding", otherwise "requestPlots";
		// either way a failure passes an empty string to DriverPlotListner.
		if (bid) {
			serverMethod = "requestPlotsBidding";
		}

		mHubProxy.invoke(serverMethod, driverId).done(new Action<Void>() {
			@Override
			public void run(Void arg0) throws Exception {
				try {
					Log.e("", arg0.toString());
				} catch (Exception e) {
				}
			}
		}).onError(new ErrorCallback() {
			@Override
			public void onError(Throwable error) {
				if (DriverPlotListner != null) {
					DriverPlotListner.getDriverPlots("");
				}
			}
		});

	}

	/**
	 * Requests the driver status; a failure calls DriverListListner with two nulls.
	 */
	public void sendDriverBreak(String driverId) {

		mHubProxy.invoke("requestDriverStatus", driverId)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							Log.e("", arg0.toString());
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						if (DriverListListner != null) {
							DriverListListner.getDriverList(null, null);
						}
					}
				});

	}

	public void sendDriverPanic(String driverId) {
		// No done or error callback is attached, so a failed panic alert is neither logged nor
		// reported.
		mHubProxy.invoke("panicalert", driverId);
	}

	/**
	 * A failure logs the message and passes null to DriverOfficeBase.
	 */
	public void sendDriverBase(String driverId) {
		mHubProxy.invoke("requestOfficeBase", driverId)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							Log.e("", arg0.toString());
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage());
						if (DriverOfficeBase != null) {
							DriverOfficeBase.getDriverOfficeBase(null);
						}
					}
				});

	}

	/**
	 * A failure passes null to DriverLogoutListner; a success is only logged.
	 */
	public void sendDriverLogout(String driverId) {
		mHubProxy.invoke("requestLogout", driverId).done(new Action<Void>() {
			@Override
			public void run(Void arg0) throws Exception {
				try {
					Log.e("", arg0.toString());
				} catch (Exception e) {
				}
			}
		}).onError(new ErrorCallback() {
			@Override
			public void onError(Throwable error) {
				Log.e("", error.getLocalizedMessage());

				if (DriverLogoutListner != null) {
					DriverLogoutListner.getDriverLogout(null);
				}
			}
		});

	}

	/**
	 * A failure passes null to DriverLogoutAuthListner.
	 */
	public void sendDriverLogoutAuth(String driverId) {
		mHubProxy.invoke("requestAuthorizationLogout", driverId)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							Log.e("", arg0.toString());
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage());

						if (DriverLogoutAuthListner != null) {
							DriverLogoutAuthListner.getDriverAuthLogout(null);
						}
					}
				});

	}

	/**
	 * Counts successful location sends since the last reconnect. It is written from hub callbacks
	 * and from reconnectToServer.
	 */
	int locationRequestCounter = 0;

	public void sendDriverLocation(String latlng) {

		mHubProxy.invoke("LatLong", latlng)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
					// every third sent location triggers a reconnect
					locationRequestCounter++;
					// Only successes increment the counter, because the error callback is empty.
					// Trace: after three successes it reaches 3, is reset to 0 before
					// reconnecting, and the fourth success counts as 1.
					if (locationRequestCounter >= 3) {
						locationRequestCounter = 0;
						reconnectToServer();

					}
				}
			}).onError(new ErrorCallback() {
				@Override
				public void onError(Throwable error) {
				}
			});
		}

	/**
	 * Resets the counter too, so a reconnect started from elsewhere also restarts the three-send
	 * cycle before startSignalR runs.
	 */
	public void reconnectToServer() {
		locationRequestCounter = 0;
		startSignalR();
	}

	/**
	 * Invokes requestGetTotalConnections with no arguments; completion, error and cancellation are
	 * all only logged.
	 */
	public void getTotalConnection(String newText) {

		mHubProxy.invoke("requestGetTotalConnections")
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						Log.e("", "done");

					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage());

					}
				}).onCancelled(new Runnable() {
					@Override
					public void run() {
						Log.e("", "error");

					}
				});
	}

	/**
	 * Sends a message through requestSendingMessage.
	 */
	public void sendDriverMsg(String message) {
		mHubProxy.invoke("requestSendingMessage", message)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						Log.e("", "done");
					}
				}).onError(new ErrorCallback() {
					// Both an error and a cancellation pass "exceptionoccured" to
					// DriverSendMsgListner, so the caller sees the same value either way.
					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage());
						if (DriverSendMsgListner != null) {
							DriverSendMsgListner
									.getDriverSendMsgLogout("exceptionoccured");
						}
					}
				}).onCancelled(new Runnable() {
					@Override
					public void run() {
						Log.e("", "error");
						if (DriverSendMsgListner != null) {
							DriverSendMsgListner
									.getDriverSendMsgLogout("exceptionoccured");
						}
					}
				});

	}

	/**
	 * A zone update whose outcome is only logged.
	 */
	public void sendDriverZone(String message) {
		mHubProxy.invoke("requestZoneUpdate", message).done(new Action<Void>() {
			@Override
			public void run(Void arg0) throws Exception {
				Log.e("", "done");
			}
		}).onError(new ErrorCallback() {
			@Override
			public void onError(Throwable error) {
				Log.e("", error.getLocalizedMessage().toString());
			}
		}).onCancelled(new Runnable() {
			@Override
			public void run() {
				Log.e("", "error");
			}
		});
	}

	public void sendMessage_To(String name, String msg) {
		// Passes name and msg as two separate hub arguments with no callbacks attached.
		mHubProxy.invoke("sendMessages", name, msg);
	}


}
