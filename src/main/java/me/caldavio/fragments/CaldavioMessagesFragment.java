package me.caldavio.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.caldavio.R;
import me.caldavio.model.AvatarManager;
import me.caldavio.model.Thread;
import me.caldavio.model.User;

/**
 * Child list of the chat screen; rows come straight from the shared thread's message list.
 */
public class CaldavioMessagesFragment extends ListFragment implements
		AdapterView.OnItemClickListener, AvatarManager.AvatarLoadListener {

	MyAdapter adapter;

	public CaldavioMessagesFragment() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// We have to define the adapter that will display the content
		adapter = new MyAdapter(getActivity(), android.R.id.list);
		setListAdapter(adapter);

		// Get a reference to the ListView holder
		ListView lv = getListView();

		// Set the event listener for the list items
		lv.setOnItemClickListener(this);

	}

	@Override
	public void onAvatarLoaded() {
		try {
			// Exceptions are ignored, for example when an avatar loads before onActivityCreated
			// has created the adapter.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		return;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment will display the listview
		return inflater.inflate(R.layout.messages_fragment, container, false);
	}

	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	// Adapter that defines how data is mapped to
	// the UI displaying the ListView
	private class MyAdapter extends BaseAdapter {
		Context _context;

		public MyAdapter(Context context, int textViewResourceId) {
			_context = context;
		}

		@Override
		public int getCount() {
			return Thread.getInstance().getMessages().size();
		}

		@Override
		public Object getItem(int position) {
			return Thread.getInstance().getMessages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			Thread thread = Thread.getInstance();

			String text = thread.getMessages().get(position).getText();
			String sender_id = thread.getMessages().get(position)
					.getSender_id();

			// Messages without a timestamp show the current time.
			Date timestamp = new Date();
			if (Thread.getInstance().getMessages().get(position)
					.getTimestamp() != null)
				timestamp = Thread.getInstance().getMessages().get(position)
						.getTimestamp();

			String time = new SimpleDateFormat("HH:mm, dd MMM.")
					.format(timestamp);

			Point screenSize = getDisplaySize();

			int px = 0;
			// Maximum bubble width is the shorter screen side less space for image and time: 80 dp
			// for outgoing and 122 dp for incoming. Example: 360 px at density 1 gives 280 px
			// outgoing.
			if (sender_id.equals(User.getInstance().getId()))
				px = Math.min(screenSize.x, screenSize.y) - dp(87 - 7); // image
			// +
			// time
			else
				px = Math.min(screenSize.x, screenSize.y) - dp(129 - 7);// image
																				// +
																				// time

			View rowView;

			if (Thread.getInstance().getMessages().get(position).getSender_id()
					.equals(User.getInstance().getId())) {
				// Rows are inflated anew on every call; convertView is not reused.
				rowView = inflater.inflate(R.layout.outgoing_message, parent,
						false);

				TextView status = (TextView) rowView.findViewById(R.id.status);

				switch (Thread.getInstance().getMessages().get(position)
						.getStatus()) {
				case (1):
					status.setText("Доставлено");
					break;
				case (2):
					status.setText("Прочитано");
					break;
				default:
					break;
				}

				try {
					// The status label shows only on the last seen or last sent message; indexOf
					// returns -1 when that message is absent.
					if ((Thread.getInstance().getMessages()
							.indexOf(Thread.getInstance().getLastSeen()) == position)
							|| (Thread.getInstance().getMessages()
									.indexOf(Thread.getInstance()
											.getLastSended()) == position)) {
						status.setVisibility(View.VISIBLE); // last seen or
															// last sended item
					} else {
						status.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					status.setVisibility(View.GONE);
				}

			} else {
				rowView = inflater.inflate(R.layout.incoming_message, parent,
						false);

				ImageView imageView = (ImageView) rowView
						.findViewById(R.id.icon);

				Bitmap avatar = AvatarManager.getInstance()
						.getAvatarForSender(sender_id);
				imageView.setImageBitmap(avatar);

			}

			TextView textView = (TextView) rowView.findViewById(R.id.msg);
			textView.setMaxWidth(px);

			textView.setText(Thread.getInstance().getMessages().get(position)
					.getText());

			TextView timeView = (TextView) rowView.findViewById(R.id.time);
			timeView.setText(time); // set timestamp

			return rowView;
		}

		private Point getDisplaySize() {
			WindowManager wm = (WindowManager) _context
					.getSystemService(Context.WINDOW_SERVICE);
			Point p = new Point();
			if (wm != null) {
				Display display = wm.getDefaultDisplay();
				if (display != null) {
					display.getSize(p);
				}
			}
			return p;
		}

		/**
		 * Rounds up: 80 dp at density 1.5 gives 120 px.
		 */
		private int dp(float value) {
			float density = _context.getResources().getDisplayMetrics().density;
			return (int) Math.ceil(density * value);
		}
	}

}
