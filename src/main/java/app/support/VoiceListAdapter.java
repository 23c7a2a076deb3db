/*
 * Feeds a list view of voice messages held as UserSession items, with one row layout for items
 * whose isEnabled is true and another for the rest. Tapping a row's icon downloads that item's
 * recording on a background thread and posts the file name to a Handler. The Handler plays the
 * file on the thread that built the adapter, through one MediaPlayer shared by all rows. A long
 * press asks for confirmation, sends a delete request for the item's token, and removes the row
 * when the server answers "1". release() must be called when the player is no longer needed.
 */
package app.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.model.UserSession;

import com.yw.blaupunkt.R;
import com.yw.blaupunkt.util.Application;

import java.util.HashMap;
import java.util.List;

public class VoiceListAdapter extends BaseAdapter {
	
	private List<UserSession> voiceItems;

	private Context context;
	private LayoutInflater inflater;

	private static final String TAG = VoiceListAdapter.class.getSimpleName();

	/**
	 * One player for the whole list, so starting a recording stops whichever one was playing.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Holder of the row most recently bound by getView; each call overwrites it.
	 */
	ViewHolder selectedHolder = null;

	/**
	 * Created without a Looper argument, so messages run on the thread that constructed the
	 * adapter. That lets the download thread hand its result back before playback touches the
	 * player.
	 */
	private Handler playbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what is -1 when the download failed, and then nothing plays. Otherwise the "name" in
			// the data bundle is joined to the files directory's TestRecord folder, the same
			// folder name passed to the download.
			if(msg.what != -1)
			{
				String fullName = Application.getInstance().getFilesDir().getAbsolutePath() + "/" + "TestRecord" + "/" + msg.getData().getString("name");
				playRecording(fullName);
			}
		}
	};


	public VoiceListAdapter(Context context,List<UserSession> voiceItems)
	{
		this.context = context;
		this.voiceItems = voiceItems;
		this.inflater = LayoutInflater.from(context);
	}

	private void playRecording(String fullName)
	{

		try {
			// The player is stopped if busy and then reset to the idle state, which setDataSource
			// requires even after a finished or failed earlier playback.
			if(mediaPlayer.isPlaying()) 
				mediaPlayer.stop();  
			mediaPlayer.reset();
			mediaPlayer.setDataSource(fullName);  
			// Synchronous prepare, so a bad file fails here and lands in the catch, which shows
			// the failure toast.
			mediaPlayer.prepare();  
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
			{
				public void onCompletion(MediaPlayer mp) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.failure, 3000).show();
		}
	}

	/** Frees the player; the screen calls it when it is destroyed. */
	public void release() {
		mediaPlayer.release();
	}

	@Override
	public int getCount() {
		return voiceItems.size();
	}

	@Override
	public Object getItem(int index)
	{
		return voiceItems.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		// Two row types so the list only recycles a convertView into a row of the same kind. That
		// keeps each cached holder matched to its layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {

		// Items with isEnabled true use type 0 and the "to" layout; all others use type 1 and the
		// "from" layout.
		boolean mine = voiceItems.get(position).isEnabled();

		if (mine)
			return 0;
		else
			return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final UserSession voice = voiceItems.get(position);
		boolean mine = voice.isEnabled();

		// A new row is inflated and its views are cached in a holder on the tag. A recycled row
		// reuses that holder, which is safe because getItemViewType ensures the same layout.
		if (convertView == null) 
		{
			if (!mine) 
			{
				convertView = inflater.inflate(R.layout.list_item_voice_from, null);
			} else 
			{
				convertView = inflater.inflate(R.layout.list_item_voice_to, null);
			}

			selectedHolder = new ViewHolder();
			selectedHolder.title = (TextView) convertView.findViewById(R.id.title);
			selectedHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			selectedHolder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			selectedHolder.isSelf = mine;
			convertView.setTag(selectedHolder);

		} else 
		{
			selectedHolder = (ViewHolder) convertView.getTag();
		}

		selectedHolder.title.setText(voice.getPhone());

		if (!mine) {
			selectedHolder.icon.setImageResource(R.drawable.play_from);
		} else {
			selectedHolder.icon.setImageResource(R.drawable.play_to);
		}

		selectedHolder.subtitle.setText(voice.getEmail());

		// Listeners are set again on every bind, so a recycled icon always acts on the current
		// position.
		selectedHolder.icon.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						Message msg = new Message();
						// The file name is the last "/" segment of getUserName, so "a/b/123.amr"
						// is saved as "123.amr".
						String[] pathParts = voiceItems.get(position).getUserName().split("/");
						String fileName = pathParts[pathParts.length - 1];
						int result = FileUtils.downloadFile(voiceItems.get(position).getUserName(), "TestRecord/", fileName);

						if(result == -1)
							msg.what = result;
						else
						{
							// A successful download puts the item's token, parsed as an int, into
							// what and the file name into the bundle; the handler only checks what
							// against -1.
							msg.what = Integer.valueOf(voiceItems.get(position).getToken());
							Bundle data = new Bundle();
							data.putString("name", fileName);
							msg.setData(data);
						}
						playbackHandler.sendMessage(msg);
					}	
				}).start();
			}	
		});

		selectedHolder.icon.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getString(R.string.confirm_delete_voice))
						.setNegativeButton(context.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {//添加取消
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})

						.setPositiveButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which)
							{										
								ServerRequest delVoiceRequest = new ServerRequest(context, 1, null, "DelDeviceVoice");
								HashMap<String,Object> paramsMap = new HashMap<String,Object>();
								paramsMap.put("VoiceID", voiceItems.get(position).getToken());
								delVoiceRequest.setResponseListener(new ServerRequest.ResponseListener() {
									@Override
									public void onResponse(String method, int requestCode, String result) {

										if(result.equals("1"))
										{
											// Removes by the position captured when this row was
											// bound, then refreshes the list.
											voiceItems.remove(position);
											notifyDataSetChanged();
											Toast.makeText(context, R.string.delete_success, 3000).show();
										}else{
											Toast.makeText(context, R.string.delete_fail, 3000).show();
										}
									}
								});
								delVoiceRequest.send(paramsMap);
							}
						});							 
				builder.create();
				builder.show();		
				return true;
			}	
		});
		return convertView;
	}

	static class ViewHolder
	{
		public TextView title;
        public ImageView icon;
        public TextView subtitle;	
		public boolean isSelf = false;
	}
}
