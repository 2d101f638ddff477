/*
 * Lists the stored photos and videos with thumbnails, lets the user switch between the two, open a
 * file in an external viewer, delete one row with a collapsing animation, or delete all files of
 * one kind. CustomLVAdapter holds both lists and the current tab, and the three tab buttons set
 * which list it shows. The lists are filled by FilePropertyTask, which is posted to a main-thread
 * Handler, so rows appear only after that message is handled. The scroll listener turns thumbnail
 * drawing off during a quick fling and back on when scrolling stops. Video thumbnails are cached
 * as PNG files, made on worker threads that message m_thumbHandler so the list redraws.
 */
package com.ov.omniwificam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ov.omniwificam.util.FileProperty;
import com.ov.omniwificam.util.Utils;
import com.elvivia.R;

import java.io.File;
import java.util.List;

public class FileExploreActivity extends Activity {
	private Button m_current_bt = null;
	private Button m_del_bt = null;
	private Button m_photo_bt = null;
	private Button m_video_bt = null;

	private TextView m_fileNum = null;
	private ListView m_lv = null;
	private CustomLVAdapter m_custom_lv_adapter = null;

	// thumbnails are hidden during a quick fling and reloaded once scrolling stops
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		// Time the finger-driven scroll began. A fling that follows within 100 ms counts as a
		// quick flick.
		private long m_touchedTime = 0;
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				m_custom_lv_adapter.refresh();
			} else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				m_touchedTime = System.currentTimeMillis();
			} else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				// Example: touch-scroll starts at t=1000 and the fling at t=1050, so 50 < 100 and
				// thumbnails are hidden until idle. A fling at t=1200 leaves them drawn.
				if((System.currentTimeMillis() - m_touchedTime) < 100) {
					m_custom_lv_adapter.stopRefresh();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_explore_layout);
		initWidget();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initWidget() {
		m_fileNum = (TextView) findViewById(R.id.explore_fileNum);
		
		m_del_bt = (Button) findViewById(R.id.del_bt);
		m_del_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The delete button takes the checked look and keeps it after the dialog closes.
				m_current_bt.setBackgroundResource(R.drawable.radio_unchecked);
				m_del_bt.setBackgroundResource(R.drawable.radio_checked);
				m_current_bt = m_del_bt;
				
				new AlertDialog.Builder(FileExploreActivity.this)
				.setItems(R.array.explore_dialog_array, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the tapped entry in explore_dialog_array. Only 0
						// and 1 act.
						switch(which) {
						// delete videos
						case 0:
							Utils.getInstance().deleteAllVideo();
							FileExploreActivity.this.m_custom_lv_adapter.deleteAllVideo();
							break;
						// delete photos
						case 1:
							Utils.getInstance().deleteAllPhoto();
							FileExploreActivity.this.m_custom_lv_adapter.deleteAllPhoto();
							break;
						default:
							// do nothing
							break;
						}
					}
				}).show();
			}
		});
		
		
		m_photo_bt = (Button) findViewById(R.id.photo_bt);
		m_photo_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				m_current_bt.setBackgroundResource(R.drawable.radio_unchecked);
				m_photo_bt.setBackgroundResource(R.drawable.radio_checked);
				m_current_bt = m_photo_bt;
				// 0 selects the photo list and the photo count label.
				m_custom_lv_adapter.setState(0);
			}
		});
		
		m_video_bt = (Button) findViewById(R.id.video_bt);
		m_video_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				m_current_bt.setBackgroundResource(R.drawable.radio_unchecked);
				m_video_bt.setBackgroundResource(R.drawable.radio_checked);
				m_current_bt = m_video_bt;
				// 1 selects the video list and the video count label.
				m_custom_lv_adapter.setState(1);
			}
		});
		
		// The start state matches the adapter's default n_state of 0, the photo tab.
		m_photo_bt.setBackgroundResource(R.drawable.radio_checked);
		m_current_bt = m_photo_bt;
		
		m_lv = (ListView) findViewById(R.id.listView1);
		// The constructor only posts the list load. Until it runs, both lists are null and
		// getCount returns 0.
		m_custom_lv_adapter = new CustomLVAdapter(this);
		m_lv.setAdapter(m_custom_lv_adapter);
		m_lv.setOnScrollListener(mScrollListener);
		// Makes sure m_refresh is true so the first rows draw their thumbnails.
		m_custom_lv_adapter.refresh();
	}
	
	class CustomLVAdapter extends BaseAdapter {
		/**
		 * Both lists are shown in reverse: the last element is at position 0.
		 */
		private List<FileProperty> n_photo_list = null;
		private List<FileProperty> n_video_list= null;		
		private int n_state = 0; // 0 -- photo    1 -- video
		
		private LayoutInflater inflater;
		
		/**
		 * Both handlers are created on the main thread by initList, so their handleMessage and
		 * posted tasks run there.
		 */
		private Handler m_initHandler = null;
		private Handler m_thumbHandler = null;

		private final int ANIMATION_DURATION = 400;
		/**
		 * While false, getView hides thumbnails and decodes nothing.
		 */
		private boolean m_refresh = true;
		
		private Utils m_util;
	
		public CustomLVAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			m_util = Utils.getInstance();
			initList();
		}
		
		public void setState(int state) {
			n_state = state;			
			if(n_state == 1) {
				setNumText(false);
			} else {
				setNumText(true);
			}
			// Redraws the rows from the newly chosen list.
			notifyDataSetChanged();
		}
		
		public int getState() {
			return n_state;
		}
		
		@Override
		public int getCount() {
			// Stays 0 while the chosen list has not been loaded yet.
			int count = 0;
			if(n_state == 0) { // photo
				if(n_photo_list != null) {
					count = n_photo_list.size();
				}
			} else {           // video
				if(n_video_list != null) {
					count = n_video_list.size();
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Rows are addressed only by position, so no item or id is supplied.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			String thumbnamepath = null;
			
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.explore_listitem_layout, null);
				// A fresh view gets a new holder stored as its tag, with needInflate false.
				holder = setViewHolder(convertView);		
			} else {
				// a view that was collapsed by the delete animation must be inflated again
				boolean needInflate = ((ViewHolder) convertView.getTag()).needInflate;
				if (needInflate) {
					convertView = inflater.inflate(R.layout.explore_listitem_layout, null);
					holder = setViewHolder(convertView);	
				// 如果存在,则直接使用
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
			}
			
			String filenamepath = null;

			if(n_state == 0) {		
				// Reversed index. With 5 photos, position 0 reads element 4 and position 4 reads
				// element 0. The same formula is used when a row is deleted.
				FileProperty tmp = n_photo_list.get(n_photo_list.size() - 1 - position);
				filenamepath = tmp.n_filePath + File.separator + tmp.n_fileName;
				
				// The flag overlay marks video rows only.
				holder.thumb_flag_iv.setVisibility(View.INVISIBLE);
				holder.date_tv.setText(n_photo_list.get(n_photo_list.size() - 1 - position).n_date);
				holder.size_tv.setText(n_photo_list.get(n_photo_list.size() - 1 - position).n_size);
	
				if(m_refresh) {
					holder.photo_iv.setVisibility(View.VISIBLE);
					
					m_util.setImageViewBackground(holder.photo_iv, filenamepath);
				} else {
					holder.photo_iv.setVisibility(View.INVISIBLE);
				}
		        
			} else {
				FileProperty tmp = n_video_list.get(n_video_list.size() - 1 - position);
				filenamepath = tmp.n_filePath + File.separator + tmp.n_fileName;
				
				holder.thumb_flag_iv.setVisibility(View.VISIBLE);
				holder.date_tv.setText(n_video_list.get(n_video_list.size() - 1 - position).n_date);
				holder.size_tv.setText(n_video_list.get(n_video_list.size() - 1 - position).n_size);
				
				if(m_refresh) {
					holder.photo_iv.setVisibility(View.VISIBLE);
					
					// The cached thumbnail sits in the hidden ".vlessVideoThumb" folder inside the
					// video's own directory, named from the video name plus ".png".
					String videoName = m_util.getFileNameFromPath(tmp.n_fileName);
					thumbnamepath = tmp.n_filePath + File.separator + ".vlessVideoThumb" + File.separator + videoName + ".png";
					File thumbFile = new File(thumbnamepath);
					if(thumbFile.exists()) {
						m_util.setImageViewBackground(holder.photo_iv, thumbFile);
					} else {
						// n_isMakingThumb keeps a second bind of the same file from starting
						// another job while one is running.
						if(!tmp.n_isMakingThumb) {  		        
        		        	// The thumbnail is made on a thread of its own, so decoding does not
        		        	// hold up the list; m_thumbHandler redraws once it is written.
        		        	new Thread(new ThumbMakeThread(filenamepath, tmp)).start(); 
        		        }				
					}				
				} else {
					holder.photo_iv.setVisibility(View.INVISIBLE);
				}
			}
			
			// Listeners are replaced on every bind so the position and path match the row this
			// view now shows. thumbnamepath stays null for photos and for videos bound while
			// m_refresh is false.
			holder.photo_iv.setOnClickListener(new ThumbListener(position, filenamepath));
			holder.delete_bt.setOnClickListener(new DelBtListener(position, filenamepath, thumbnamepath, convertView));
	        return convertView;
		}
		
		public void deleteAllPhoto() {
			// Deletes the files, then updates the count label from the list and redraws.
			m_util.deleteAllPhoto();
			setNumText(true);
			notifyDataSetChanged();	
		}
		
		public void deleteAllVideo() {
			m_util.deleteAllVideo();		
			setNumText(false);
			notifyDataSetChanged();
		}
		
		public void refresh() {
			// Called when scrolling goes idle, and at startup, so visible rows load their
			// thumbnails again.
			m_refresh = true;
			notifyDataSetChanged();
		}
		
		public void stopRefresh() {
			// Called on a quick fling, so rebound rows skip image work until refresh().
			m_refresh = false;
			notifyDataSetChanged();
		}
		
		// collapses the row's height to zero, then hides it
		private void deleteAnimation(final View v, final int index, AnimationListener l) {
			// The height is measured once at the start. Example: a 120 px row at interpolatedTime
			// 0.25 is set to 120 - 30 = 90 px.
			final int initialHeight = v.getMeasuredHeight();
	
			Animation anim = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime,
						Transformation t) {
					// At the end the row is hidden rather than left at 0 px. Its layout height
					// stays changed, which is why needInflate later forces a new view.
					if (interpolatedTime == 1) {
						v.setVisibility(View.GONE);
					} else {
						v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
						v.requestLayout();
					}
				}
	
				@Override
				public boolean willChangeBounds() {
					// The animation resizes the view, so the layout must be redone on each frame.
					return true;
				}
			};
			// The caller's listener does the real deletion in onAnimationEnd. The file and its
			// list entry remain until the 400 ms collapse ends.
			anim.setAnimationListener(l);
	
			anim.setDuration(ANIMATION_DURATION);
			v.startAnimation(anim);
		}		
		
		private void initList() {
			m_initHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Runs after FilePropertyTask has set both lists, so the photo count label can
					// read n_photo_list.
					setNumText(true);
					notifyDataSetChanged();
				}
			};
			
			// post defers the load until after onCreate, but it still runs on the main thread.
			m_initHandler.post(new FilePropertyTask());
			
			m_thumbHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Triggered by ThumbMakeThread once a thumbnail is written. Redrawing on the
					// main thread lets getView find the new file.
					notifyDataSetChanged();
				}
			};
		}
		
		class FilePropertyTask implements Runnable {
			@Override
			public void run() {
				n_photo_list = m_util.getphotoFiles();
				n_video_list = m_util.getvideoFiles();
				Message msg = new Message();
				// The empty message only signals that the lists are ready.
				m_initHandler.sendMessage(msg);
			}		
		}
		
		private ViewHolder setViewHolder(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.photo_iv = (ImageButton) convertView.findViewById(R.id.explore_item_photo);
			holder.thumb_flag_iv = (ImageView) convertView.findViewById(R.id.explore_item_thumbflag);
			holder.date_tv = (TextView)	convertView.findViewById(R.id.explore_item_date);
			holder.size_tv = (TextView) convertView.findViewById(R.id.explore_item_size);
			holder.delete_bt = (Button) convertView.findViewById(R.id.explore_item_delete);
			holder.needInflate = false;
			convertView.setTag(holder);	
			return holder;
		}
	
		class ViewHolder {  
			TextView date_tv;
			TextView size_tv;
			ImageButton photo_iv;
			ImageView thumb_flag_iv;
            Button delete_bt;
            /**
             * Set true once the row's view has been collapsed by the delete animation, so getView
             * inflates a new view instead of reusing it.
             */
            boolean needInflate;
        }
		
		private class DelBtListener implements OnClickListener {
			/**
			 * Position and row view captured at bind time. With the reversed index they pick the
			 * list element to remove.
			 */
			private int m_bt_pos = 0;
			private View m_view = null;
			private String m_filenamepath = null;
			private String m_thumbnamepath = null; // just for video
			private int m_state = n_state; // the tab the row was bound in

			public DelBtListener(int pos, String filenamepath, String thumbnamepath, View view) {
				m_bt_pos = pos;
				m_view = view;
				m_filenamepath = filenamepath;
				m_thumbnamepath = thumbnamepath;
			}

			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(FileExploreActivity.this);
				builder.setMessage(R.string.explore_delete_warn);
				builder.setPositiveButton(R.string.explore_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteAnimation(m_view, m_bt_pos, new AnimationListener() {	
									@Override
									public void onAnimationStart(Animation animation) {}
									
									@Override
									public void onAnimationRepeat(Animation animation) {}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										// The media file is removed only after the collapse
										// animation has finished.
										m_util.deleteFile(m_filenamepath);
										
										if(m_state == 0) { // photo
											// Same reversed index as getView, in the list of the
											// tab the row was bound in, even if the tab changed
											// during the animation.
											n_photo_list.remove(n_photo_list.size() - 1 - m_bt_pos);
											setNumText(true);
										} else {           // video	
											// null when the row was bound without a thumbnail
											// path, for example while m_refresh was false.
											if(m_thumbnamepath != null) {
												m_util.deleteFile(m_thumbnamepath);
											}
											n_video_list.remove(n_video_list.size() - 1 - m_bt_pos);
											setNumText(false);
										}
										
										// Marks the collapsed view so it is not reused as a normal
										// row.
										ViewHolder vh = ((ViewHolder) m_view.getTag());
										vh.needInflate = true;
	
										// Redraws with the shorter list, so later rows move up one
										// position.
										notifyDataSetChanged();
									}
								});
								// The dialog closes at once. The animation and deletion continue
								// on the row view.
								dialog.dismiss();
							}
						});
						
				builder.setNegativeButton(R.string.explore_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				builder.show();
			}
		}
	
		private class ThumbListener implements OnClickListener {
			private int m_bt_pos = 0;
			private String m_filenamepath = null;
			
			public ThumbListener(int pos, String filenamepath) {
				m_bt_pos = pos;
				m_filenamepath = filenamepath;
			}
			
			@Override
			public void onClick(View v) {
				Intent intent;
				// Reads the adapter's current n_state at click time, not the state when the row
				// was bound.
				if(n_state == 0) { // photo
					intent = getImageIntent();					
				} else {           // video
					intent = getVideoIntent();
				}
				FileExploreActivity.this.startActivity(intent);
			}
			
			private Intent getImageIntent() {			
				File pictureFile = new File(m_filenamepath);
				Intent intent= new Intent(Intent.ACTION_VIEW);
				// Any activity above the target in the task is cleared when the viewer is started.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Uri uri = Uri.fromFile(pictureFile);
				intent.setDataAndType(uri, "image/*");
				return intent;
			}
			
			private Intent getVideoIntent() {
				File videoFile = new File(m_filenamepath);
				Intent intent= new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Extras passed to the receiving player. Their meaning is up to that player.
				intent.putExtra("oneshot", 0);
				intent.putExtra("configchange", 0);
				Uri uri = Uri.fromFile(videoFile);
				intent.setDataAndType(uri, "video/*");
				return intent;
			}
		}

		private class ThumbMakeThread implements Runnable {
			private String m_filenamepath = null;
			private FileProperty m_fileProperty = null;
			
			public ThumbMakeThread(String filenamepath, FileProperty fp) {
				m_filenamepath = filenamepath;
				m_fileProperty = fp;
				// Set in the constructor so the flag is already true before the job runs, blocking
				// a second job from the next getView.
				m_fileProperty.n_isMakingThumb = true;
			}
			
			@Override
			public void run() {
				// On failure the flag is cleared so a later getView tries again. On success the
				// flag stays set, and the existing file is found on the next bind.
				if(!m_util.makeVideoThumb(m_filenamepath)) {
					m_fileProperty.n_isMakingThumb = false;
				} else {
					Message msg = new Message();
        		    // Hands the redraw to the main thread, since this runs on a worker thread.
        		    m_thumbHandler.sendMessage(msg);
				}
			}		
		}
		
		/**
		 * Reads the size of the chosen list, so that list must already be loaded. The Chinese or
		 * English label is picked by Utils.isZh.
		 */
		private void setNumText(boolean isPhoto) {
			if(isPhoto) {
				if (Utils.isZh(FileExploreActivity.this)) {
					FileExploreActivity.this.m_fileNum.setText("照片： " + String.valueOf(n_photo_list.size()));
				} else {
					FileExploreActivity.this.m_fileNum.setText("Photo： " + String.valueOf(n_photo_list.size()));
				}
				
			} else {
				if (Utils.isZh(FileExploreActivity.this)) {
					FileExploreActivity.this.m_fileNum.setText("视频： " + String.valueOf(n_video_list.size()));
				} else {
					FileExploreActivity.this.m_fileNum.setText("Video： " + String.valueOf(n_video_list.size()));
				}
			}
		}
	}
}
