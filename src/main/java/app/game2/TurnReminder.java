package app.game2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;

import com.mirenor.Mirenor.GamesListActivity;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.support.ApplicationStorage;

import java.util.ArrayList;

/**
 * Schedules a local "your turn" notification for the games the server flagged for a reminder. A
 * newer reminder replaces the pending one. When it fires, only the games that still wait for the
 * user's move count; with none left nothing is shown. The notification opens the games list.
 */
public class TurnReminder
{
	private static final long REMINDER_DELAY = 6 * DateUtils.HOUR_IN_MILLIS;
	private static final int NOTIFICATION_ID = 6;
	private static final String CHANNEL_ID = "Mirenor_Turn_Reminder_Channel";

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static Runnable pending = null;

	private final Context context;
	private final ArrayList<String> gameIds;

	public TurnReminder(MainActivity activity, ArrayList<String> gameIds)
	{
		this.context = activity.getApplicationContext();
		this.gameIds = new ArrayList<String>(gameIds);

		synchronized (TurnReminder.class)
		{
			if (pending != null)
				handler.removeCallbacks(pending);
			pending = new Runnable()
			{
				@Override
				public void run()
				{
					notifyWaitingGames();
				}
			};
			handler.postDelayed(pending, REMINDER_DELAY);
		}
	}

	private void notifyWaitingGames()
	{
		try
		{
			int waiting = gameIds.size();
			GameRepository repository = ((ApplicationStorage) context).getDataStore();
			if (repository != null)
			{
				waiting = 0;
				for (GameData game : repository.getActiveGames())
				{
					if (game.isMyTurn && gameIds.contains(game.gameId))
						waiting++;
				}
			}
			if (waiting == 0)
				return;

			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			}

			Intent intent = new Intent(context, GamesListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("direction", "splashtogamelist");
			PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
					.setSmallIcon(R.drawable.notification)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(context.getString(R.string.turn_reminder_message, waiting))
					.setAutoCancel(true)
					.setContentIntent(contentIntent);
			manager.notify(NOTIFICATION_ID, builder.build());
		}
		catch (Exception e)
		{
			MainActivity.logException(e);
		}
	}
}
