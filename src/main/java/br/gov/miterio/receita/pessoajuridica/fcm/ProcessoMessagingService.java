/*
 * Handles Firebase Cloud Messaging callbacks for the app. A new device token is saved through FCM
 * and, if a GCM registration id already exists, sent to the server by an AtualizarTokenTask. An
 * incoming data message either replaces the stored JWT, when it has a tokenJWT key, or becomes a
 * status-bar notification. For a notification, the payload is copied into extras for
 * SplashActivity, the acompanhamento data and badge counters are refreshed, and the notification
 * is posted on the default channel.
 */
package br.gov.miterio.receita.pessoajuridica.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.model.ConsultaSolicitacao;
import br.gov.miterio.receita.pessoajuridica.model.SituacaoCadastralCNPJ;
import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;
import br.gov.miterio.receita.pessoajuridica.ui.activity.SplashActivity;
import br.gov.miterio.receita.pessoajuridica.ui.task.AtualizarTokenTask;
import br.gov.miterio.receita.pessoajuridica.util.FCM;
import br.gov.miterio.receita.pessoajuridica.util.GCM;
import br.gov.miterio.receita.pessoajuridica.util.TokenStore;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class ProcessoMessagingService extends FirebaseMessagingService {

	/**
	 * Constantes utilizadas na construcao da mensagem push
	 */
	private final static String TAG = "ProcessoMessagingService";
	private final static String CHANNEL_ID = "default";
	private final static String CHANNEL_NAME = "Geral";

	/**
	 * The token is stored locally first, so it is kept even when no server update follows.
	 */
	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		FCM.storeRegistrationId(token);
		//Envia o token do dispositivo para o servidor
		 sendRegistrationToServer(token);
	}

	/**
	 * The server update runs only when GCM.getRegistrationId() is not empty; otherwise the new
	 * token stays in local storage only.
	 */
	private void sendRegistrationToServer(String token) {
		/**
		 * Verifica se o token dispositivo está cadastrado
		 */
		if(!GCM.getRegistrationId().equals("")) {
			new AtualizarTokenTask(PessoaJuridicaApplication.getContext(), token).execute();
		}
	}


	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);

		// Only the data payload is read. A message with tokenJWT just updates the stored JWT and
		// shows nothing; any other message becomes a notification, with "OK" as the fallback text.
		if(remoteMessage.getData().get("tokenJWT") != null) {
			/**
			 * Atualiza Token JWT
			 */
			TokenStore.storeTokenId(remoteMessage.getData().get("tokenJWT"));
		} else {
			/**
			 * Envia notificao para notification bar
			 */
			sendNotification(remoteMessage.getData(), "OK");
		}
	}


	/**
	 * Cria a mensage a ser exibida no Statusbar
	 */

	public void sendNotification(Map<String, String> data, String msg) {

		// These six payload keys become extras that SplashActivity receives when the notification
		// is tapped; a missing key is stored as null.
		Bundle bundle = new Bundle();
		bundle.putString("data", data.get("data"));
		bundle.putString("hora", data.get("hora"));
		bundle.putString("funcionalidade", data.get("funcionalidade"));
		bundle.putString("cnpj", data.get("cnpj"));
		bundle.putString("recibo", data.get("recibo"));
		bundle.putString("identificacao", data.get("identificacao"));

		/**
		 * Cria uma notification para SplashActivity
		 */
		Intent i = new Intent();
		i.setComponent(new ComponentName(this, SplashActivity.class));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtras(bundle);

		/**
		 * Cria notificacao em acao de Activity, determina um elemento visual
		 */

		int iUniqueId = (int) (Math.random() * 60000);
		// A random value from 0 to 59999 is both the request code and the notification id, so
		// successive pushes normally get separate notifications and intents; a repeated value
		// replaces the earlier notification and, through FLAG_UPDATE_CURRENT, its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, iUniqueId, i, PendingIntent.FLAG_UPDATE_CURRENT);

		String titulo = "";
		if (data != null) {
			String mensagem = msg;
			try {
				mensagem = data.get("mensagem");

				// Title by push type, ignoring case: pushCNPJ gets the CNPJ consultation title,
				// pushSolicitacao gets the request consultation title, and any other value leaves
				// it empty.
				final String funcionalidade = data.get("funcionalidade");
				if (funcionalidade != null) {
					if (funcionalidade.equalsIgnoreCase("pushCNPJ")) {
						titulo = getString(R.string.actionbar_title_consulta_cnpj);
					} else if (funcionalidade.equalsIgnoreCase("pushSolicitacao")) {
						titulo = getString(R.string.actionbar_title_consulta_solitacao);
					}
				}

				// Any exception in this block is printed and swallowed, so the notification is
				// still posted. If mensagem is absent from the payload, the text is null.
				PessoaJuridicaApplication.updateAcompanhado(bundle);

				if (funcionalidade != null){
					if (funcionalidade.equalsIgnoreCase("pushCNPJ")) {
						SituacaoCadastralCNPJ.recarregarContadorBadge();
					}
					if (funcionalidade.equalsIgnoreCase("pushSolicitacao")) {
						ConsultaSolicitacao.recarregarContadorBagde();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			msg=mensagem;
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setContentTitle(titulo)
				.setContentText(msg)
				.setTicker(msg)
				.setAutoCancel(true)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setContentIntent(pendingIntent)
				.setLights(Color.RED, 1000, 300)
				.setDefaults(Notification.DEFAULT_ALL)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setSmallIcon(R.drawable.ic_stat_name);
			builder.setColor(ContextCompat.getColor(this, R.color.ColorAccent));
			builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
		} else {
			builder.setSmallIcon(R.drawable.ic_launcher);
		}


		NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Channels exist from Android 8.0, and the channel must exist before notify. Re-creating
		// an existing id keeps its current settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(
					CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setShowBadge(true);
			notificationChannel.canShowBadge();
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
			mNotificationManager.createNotificationChannel(notificationChannel);
		}

		mNotificationManager.notify(iUniqueId, builder.build());
	}
}
