/*
 * Screens and actions for the signed-in user's personal area: a summary screen with an avatar and
 * a menu, a friends list, a friend search, incoming friend requests, a list of message threads and
 * a single conversation. Every network step follows one pattern: a ComplicatedWork is built from a
 * request object (SmartDownloadAndParce or UploadImages) keyed by a Cash resource type, an
 * ExchangerClient that receives OnSuccess or OnFail, and a progress dialog, and is then executed.
 * Success handlers check for a status of exactly "OK" before filling widgets and calling
 * install(). Otherwise they show a warning or an error dialog. The list screens' item dialogs call
 * the static friend actions, and all screens show on Share.main with BottomButtonsPanel.prPanel.
 */
package com.norradex.inforino.privatezone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.norradex.inforino.Cash;
import com.norradex.inforino.ComplicatedWork;
import com.norradex.inforino.ComplicatedWork.ExchangerClient;
import com.norradex.inforino.DataTypes.DigestPage;
import com.norradex.inforino.DataTypes.DigestPage.DefaultDigestView;
import com.norradex.inforino.DataTypes.DigestPage.DigestItem;
import com.norradex.inforino.DataTypes.StatusAndMessage;
import com.norradex.inforino.DataTypes.UploadImageStatus;
import com.norradex.inforino.DataTypes.UserInfo;
import com.norradex.inforino.DataTypes.UserMessagesPage;
import com.norradex.inforino.DataTypes.UserProfile;
import com.norradex.inforino.ExternalTasks.SmartDownloadAndParce;
import com.norradex.inforino.ExternalTasks.UploadImages;
import com.norradex.inforino.ImageAsyncLoader;
import com.norradex.inforino.ImageAsyncLoader.OnImage;
import com.norradex.inforino.MyDialogs;
import com.norradex.inforino.R;
import com.norradex.inforino.Share;
import com.norradex.inforino.TransferSystem;
import com.norradex.inforino.Utility;
import com.norradex.inforino.views.BottomButtonsPanel;
import com.norradex.inforino.views.MyList;
import com.norradex.inforino.views.MyList.DigestAdapter;
import com.norradex.inforino.views.MyList.MyListBasePageView;
import com.norradex.inforino.views.MyList.SwitchAdapter;
import com.norradex.inforino.views.MyList.SwitchAdapter.DefaultOnItemClickListener;
import com.norradex.inforino.views.MyViewBase;
import com.norradex.inforino.views.MyViewBase.RefreshMode;
import com.norradex.inforino.views.MyViewBase.ViewType;
import com.norradex.inforino.views.ScreenFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import static com.norradex.inforino.views.MyViewBase.getProgressDialog;
import static com.norradex.inforino.views.MyViewBase.showErrorDialog;
import static com.norradex.inforino.views.MyViewBase.showOkDialog;
import static com.norradex.inforino.views.MyViewBase.showWarningDialog;

/**
 * Serves only as a namespace: every member is a static nested screen class or a static
 * friend-action method.
 */
public class PrivateZone {


    /**
     * Main personal-area screen. It handles its own clicks (avatar, first line, logout) and is
     * itself the client for the login request in update.
     */
    public static class PrivateZoneView extends MyViewBase implements OnClickListener, ExchangerClient<UserInfo> {
        private TextView line1;
        private TextView line2;
        private MyList pZoneMenu;
        /**
         * Package-private so that onNewAvatar's upload callback can reload the picture into the
         * same ImageView.
         */
        ImageView avatar;

	    /**
	     * Inflates the layout and wires the widgets. line2 gets no click listener, and menu rows
	     * are handled by the shared DefaultOnItemClickListener rather than by onClick below.
	     */
	    public PrivateZoneView() {
            setViewType(ViewType.PZone);
            MainContent = Share.main.layoutInflater.inflate(R.layout.private_zone, null);
            line1 = (TextView)MainContent.findViewById(R.id.private_zone_line1);
            line1.setOnClickListener(this);
            line2 = (TextView)MainContent.findViewById(R.id.private_zone_line2);

            MainContent.findViewById(R.id.private_zone_logout).setOnClickListener(this);

            pZoneMenu = (MyList)MainContent.findViewById(R.id.pzone_menu);
            pZoneMenu.setOnItemClickListener(new DefaultOnItemClickListener());

            avatar = (ImageView)MainContent.findViewById(R.id.private_zone_avatar);
            avatar.setOnClickListener(this);

            bottomButtonPanel = BottomButtonsPanel.prPanel;
	    }

	    /**
	     * Requests the login resource parsed as UserInfo, with cache use chosen by refreshMode.
	     * The result comes back to this view's OnSuccess or OnFail.
	     */
	    public void update(RefreshMode refreshMode) {
            new ComplicatedWork(
                    new SmartDownloadAndParce<UserInfo>(Cash.ResourceTypes.login, UserInfo.class).setCacheUsing(refreshMode),
                    this,
                    getProgressDialog(null, null)).execute();
	    }

	    @Override
	    public void OnSuccess(UserInfo result) {
	        // Only a status of exactly "OK" fills the screen. A null or any other status goes
	        // through OnFail, the same path as a failed request.
	        if ((result.login_status != null) && result.login_status.equals("OK")){

		        {
		            if (result.line1 != null) {
		                // Server text is treated as HTML and kept spannable so its markup
		                // survives.
		                line1.setText(Html.fromHtml(result.line1), BufferType.SPANNABLE);
		            }
		        }

                {
		            if (result.line2 != null) {
		                line2.setText(Html.fromHtml(result.line2), BufferType.SPANNABLE);
		            }
		        }

                {
		            if (result.photo != null){
		                // The avatar loads asynchronously. ImageHandler holds the view weakly, so
		                // a bitmap arriving after the view is gone is simply dropped.
		                ImageAsyncLoader.getImage(new ImageHandler(avatar), new String[]{result.photo}, Cash.ResourceTypes.user_avatar);
		            }
		        }

                {
                    if (result.country_icon != null) {
                        // The country icon goes to a handler from MyDialogs that is bound to the
                        // line2 TextView, not to an ImageView.
                        ImageAsyncLoader.getImage(new MyDialogs.JobOfferDialog.ImageHandler(line2), new String[]{result.country_icon},
                                Cash.ResourceTypes.icons_small);
                    }
                }

		        // The list height is recomputed from the new children, so it has to run after the
		        // adapter is set.
		        pZoneMenu.setAdapter(new SwitchAdapter(result.menu));
                Utility.setListViewHeightBasedOnChildren(pZoneMenu);
		    	// install() runs only after every widget is filled. The failure path never reaches
		    	// it.
		    	install();
	        }
	        else{
	            OnFail();
	        }
	    }

	    @Override
	    public void OnFail() {
	        // Records refreshNoCache as this view's refresh mode before showing the generic error
	        // dialog.
	        setRefreshMode(RefreshMode.refreshNoCache);
	        showErrorDialog(null);
	    }

		/**
		 * Dispatches on view id. Ids not listed here are ignored.
		 */
		public void onClick(View v) {
		    switch (v.getId()){
			    case R.id.private_zone_avatar:
				    Intent intent = new Intent();
				    intent.setType("image/*");
				    intent.setAction(Intent.ACTION_GET_CONTENT);
				    //код запроса выбора картинки
				    Share.main.startActivityForResult(Intent.createChooser(intent, "Выберите новую аватарку"), Share.main.MAKE_NEW_AVATAR);
				    break;
			    case R.id.private_zone_line1:
					// Tapping the first line loads the profile without a cache mode. On "OK" it
					// opens the EditProfile dialog with the parsed profile; otherwise it shows the
					// server's message as a warning.
					new ComplicatedWork(
							new SmartDownloadAndParce<UserProfile>(Cash.ResourceTypes.profileInfo, UserProfile.class),
							new ExchangerClient<UserProfile>() {
								@Override
								public void OnFail() {
									showErrorDialog("Неудалось получить информацию о вашем профиле.");
								}

								@Override
								public void OnSuccess(UserProfile result) {
									if (result.status!=null && result.status.equals("OK")){
										new MyDialogs.EditProfile(result).show();
									}
									else
										showWarningDialog(result.message);
								}
							},
							getProgressDialog(null, "Загружаю профиль..."))
							.execute();
			    	break;
			    case R.id.private_zone_logout:
				    // Constructing Login with Action.logout is the whole logout step here; no
				    // reference to it is kept.
				    new Login(Login.Action.logout);
				    break;
		    }
		}

		/**
		 * Uploads exactly one image to the avatar resource. On "OK" it confirms, then reloads the
		 * avatar by the returned photoId into the same ImageView. On a non-OK status it shows the
		 * server message.
		 */
		public void onNewAvatar(Uri imageURI) {
			new ComplicatedWork(
					new UploadImages<UploadImageStatus>(Cash.ResourceTypes.uploadAvatar, UploadImageStatus.class,  new Uri[]{imageURI}, null),
					new ExchangerClient<UploadImageStatus>() {
						@Override
						public void OnFail() {
							showErrorDialog("Неудалось загрузить новую аватарку");
						}

						@Override
						public void OnSuccess(UploadImageStatus result) {
							if (result.status != null && result.status.equals("OK")) {
								showOkDialog("Новая аватарка успещно загружена");
								ImageAsyncLoader.getImage(new ImageHandler(avatar),
										new String[] { result.photoId },
										Cash.ResourceTypes.user_avatar);
							} else {
								showWarningDialog(result.message);
							}
						}
					}, getProgressDialog(null, "Сохраняю аватарку...")).execute();
		}

		/**
		 * Image callback bound to an ImageView through a WeakReference, so a pending load does not
		 * keep a discarded screen alive.
		 */
		static class ImageHandler extends OnImage {
			ImageHandler(ImageView imView) {
				super(new WeakReference<Object>(imView));
			}

			@Override
			protected void processImage(Bitmap image, String imId) {
				// The referent may have been cleared by the time the bitmap arrives; in that case
				// nothing is drawn.
				final ImageView imView = (ImageView)imageContainer.get();
				if (imView!=null){
					// Replaces the layout params with wrap-content LinearLayout params and centers
					// the bitmap without scaling, so the view takes the image's own size.
					imView.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					imView.setScaleType(ImageView.ScaleType.CENTER);

					imView.setImageBitmap(image);
				}
			}
		}

    }


    //---------------------------------------------------------------------------------------------
	//Список друзей
	public static class FriendsView extends DefaultDigestView{
		/**
		 * Row taps go to FriendsOnClickListener. The two flags are passed to DefaultDigestView
		 * unchanged.
		 */
		public FriendsView() {
			super(true, false, new FriendsOnClickListener());
            setViewType(ViewType.PZone);
			bottomButtonPanel = BottomButtonsPanel.prPanel;
		}

		/**
		 * Loads the friends list as a DigestPage. The result is handled by DefaultDigestView,
		 * because this view is the client.
		 */
		public void update(RefreshMode refreshMode){
			new ComplicatedWork(
					new SmartDownloadAndParce<DigestPage>(Cash.ResourceTypes.friends, DigestPage.class).setCacheUsing(refreshMode),
					this,
					getProgressDialog(null, null)).execute();
		}

		public static class FriendsOnClickListener implements OnItemClickListener{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				// Each row's tag carries its DigestItem. A row without a tag is ignored.
				final DigestItem friend = (DigestItem)view.getTag();
				if (friend!=null){
					// A ref that Utility.checkIfNumber accepts opens the action dialog; any other
					// ref is handed to TransferSystem.ParseRef.
					if (Utility.checkIfNumber(friend.ref)){
						AlertDialog.Builder builder = new AlertDialog.Builder(Share.main);
						builder.setTitle("Действия:");
						builder.setItems(new CharSequence[]
										{"Отправить сообщение", "Убрать из друзей"},
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The 'which' argument contains the index position of the selected item
										dialog.dismiss();
										// The index follows the item array order: 0 sends a
										// message, 1 removes the friend.
										switch (which){
											case 0:
												((MessagesView)ScreenFactory.Views.messagesView.get()).setParams(friend.ref).startInstall();
												break;
											case 1:
												removeFriend(friend.ref);
												break;
										}
									}
								});
						AlertDialog dialog = builder.create();

						dialog.show();
					}
					else{
						TransferSystem.ParseRef(friend.ref);
					}
				}
			}
		}
	}

	//Удалить из друзей
	public static void removeFriend(final String friend){
		// Asks for confirmation first. setCancelable(false) means the dialog closes only through
		// one of its two buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(Share.main);
		builder.setMessage("Вы уверены, что хотите удалить пользователя?")
				.setCancelable(false)
				.setPositiveButton("Да", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Runs only on "Да". It sends the remove_friend request with the friend's
						// ref as its argument.
						new ComplicatedWork(
								new SmartDownloadAndParce<StatusAndMessage>(Cash.ResourceTypes.remove_friend, StatusAndMessage.class, friend),
								new ExchangerClient<StatusAndMessage>() {
									@Override
									public void OnFail() {
										showErrorDialog("Неудалось удалить пользователя из ваших друзей.");
									}

									@Override
									public void OnSuccess(StatusAndMessage result) {
										if (result.status!=null && result.status.equals("OK")){
											showOkDialog("Пользователь успешно удален");
											// After a successful removal, the friends screen is
											// reinstalled with refreshNoCache so that the list is
											// fetched again instead of being shown from cache.
											ScreenFactory.Views.friendsView.get().setRefresh(RefreshMode.refreshNoCache).startInstall();
										}
										else
											showWarningDialog(result.message);
									}
								},
								getProgressDialog(null, null)).execute();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Declining just cancels the dialog; no request is sent.
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	//---------------------------------------------------------------------------------------------
	//Отправить запрос на добавление пользователя в друзья
	public static void addFriend(final String friend){
		// Sends a friend request. An "OK" result only means the request was sent; the user appears
		// in the friends list after the other side confirms.
		new ComplicatedWork(
				new SmartDownloadAndParce<StatusAndMessage>(Cash.ResourceTypes.addFriend, StatusAndMessage.class, friend),
				new ExchangerClient<StatusAndMessage>() {
					@Override
					public void OnFail() {
						showErrorDialog("Неудалось отправить запрос на добавление пользователя в друзья.");
					}

					@Override
					public void OnSuccess(StatusAndMessage result) {
						if (result.status!=null && result.status.equals("OK")){
							showOkDialog("Запрос успешно отправлен. После подтверждения пользователь появится у вас в списке друзей.");
						}
						else
							showWarningDialog(result.message);
					}
				},
				getProgressDialog(null, null)).execute();
	}

	/**
	 * Search screen whose results depend on the query set through setQuery before it is shown.
	 */
	public static class FindFriendsView extends DefaultDigestView{
		private String query;

		public FindFriendsView() {
			super(true, false, new FindFriendsOnClickListener());
            setViewType(ViewType.PZone);
			bottomButtonPanel = BottomButtonsPanel.prPanel;
		}

		/**
		 * Compares references, not contents. Passing the same String object leaves the refresh
		 * mode alone, while a new String object with equal text still sets refresh.
		 */
		public FindFriendsView setQuery(String _query) {
			if (query!=_query){
				query = _query;
				setRefreshMode(RefreshMode.refresh);
			}
			return this;
		}

		public void update(RefreshMode refreshMode){
			// The query is URL-encoded before it becomes a request argument. Results are handled
			// by DefaultDigestView.
			new ComplicatedWork(
					new SmartDownloadAndParce<DigestPage>(Cash.ResourceTypes.findFriend, DigestPage.class, Utility.URLEncode(query)).setCacheUsing(refreshMode),
					this,
					getProgressDialog("Поиск пользователей", null)).execute();
		}

		public static class FindFriendsOnClickListener implements OnItemClickListener{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				final DigestItem friend = (DigestItem)view.getTag();
				if (friend!=null){
						// Offers a single action. Choosing index 0 sends a friend request for the
						// row's ref.
						AlertDialog.Builder builder = new AlertDialog.Builder(Share.main);
						builder.setTitle("Действия:");
						builder.setItems(new CharSequence[]
										{"Добавить в друзья"},
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The 'which' argument contains the index position of the selected item
										dialog.dismiss();
										switch (which){
											case 0:
												addFriend(friend.ref);
												break;
										}
									}
								});
						AlertDialog dialog = builder.create();

						dialog.show();
				}
			}
		}
	}

	//---------------------------------------------------------------------------------------------
	public static void confirmFriend(final String friend, boolean confirm){
		// confirm picks the second request argument: true sends "2", false sends "4". A failure
		// shows the default error dialog.
		new ComplicatedWork(
				new SmartDownloadAndParce<StatusAndMessage>(Cash.ResourceTypes.confirmFriend, StatusAndMessage.class, friend, (confirm ? "2" : "4")),
				new ExchangerClient<StatusAndMessage>() {
					@Override
					public void OnFail() {
						showErrorDialog(null);
					}

					@Override
					public void OnSuccess(StatusAndMessage result) {
						if (result.status!=null && result.status.equals("OK")){
							showOkDialog("Действие успешно выполнено.");
						}
						else
							showWarningDialog(result.message);
					}
				},
				getProgressDialog(null, null)).execute();
	}

	//Входящие запросы на добавление в друзья
	public static class FriendRequestsView extends DefaultDigestView{
		/**
		 * Incoming-requests screen. Row taps go to FriendRequestsOnClickListener.
		 */
		public FriendRequestsView() {
			super(true, false, new FriendRequestsOnClickListener());
            setViewType(ViewType.PZone);
			bottomButtonPanel = BottomButtonsPanel.prPanel;
		}

		/**
		 * Loads pending requests as a DigestPage, using the same progress title as the search
		 * screen.
		 */
		public void update(RefreshMode refreshMode){
			new ComplicatedWork(
					new SmartDownloadAndParce<DigestPage>(Cash.ResourceTypes.friendRequests, DigestPage.class).setCacheUsing(refreshMode),
					this,
					getProgressDialog("Поиск пользователей", null)).execute();
		}

		public static class FriendRequestsOnClickListener implements OnItemClickListener{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				final DigestItem friend = (DigestItem)view.getTag();
				if (friend!=null){
					AlertDialog.Builder builder = new AlertDialog.Builder(Share.main);
					builder.setTitle("Действия:");
					builder.setItems(new CharSequence[]
									{"Подтвердить дружбу", "Отклонить запрос"},
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The 'which' argument contains the index position of the selected item
									dialog.dismiss();
									// Index 0 accepts the request and index 1 declines it. Both go
									// through confirmFriend.
									switch (which){
										case 0:
											confirmFriend(friend.ref, true);
											break;
										case 1:
											confirmFriend(friend.ref, false);
											break;
									}
								}
							});
					AlertDialog dialog = builder.create();

					dialog.show();
				}
			}
		}
	}

	//---------------------------------------------------------------------------------------------
	//Список сообщений
	//DigestView
	public static class MessageThreadView extends DefaultDigestView{
		/**
		 * Uses DefaultDigestView's no-argument constructor, so no row click listener is passed
		 * here.
		 */
		public MessageThreadView(){
			setViewType(ViewType.PZone);
			bottomButtonPanel = BottomButtonsPanel.prPanel;
		}
		public void update(RefreshMode refreshMode) {
            // Uses the same messages resource as MessagesView, but with the fixed argument "0" in
            // place of a thread id.
            new ComplicatedWork(
                    new SmartDownloadAndParce<DigestPage>(Cash.ResourceTypes.messages, DigestPage.class, "0").setCacheUsing(refreshMode),
                    this,
                    getProgressDialog(null, null)).execute();
		}

		@Override
		public void OnSuccess(DigestPage result) {
			// Passes the base handler this class's own Adapter, so thread rows use the thread
			// layout.
			OnSuccess(result, new Adapter(result.list));
		}

        /**
         * Row adapter for the thread list. Rows are recycled, so every visual state is set
         * explicitly on each call.
         */
        public static class Adapter extends DigestAdapter{
            public Adapter(ArrayList<DigestItem> list) {
                super(list);
            }

            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {

                // Inflates a row only when there is no recycled view to reuse.
                if (convertView == null){
                    convertView = Share.main.layoutInflater.inflate(R.layout.list_item_thread_view, null);
                }

                TextView tv = (TextView)convertView.findViewById(R.id.my_list_wicon_item);
                final DigestItem item = (DigestItem)getItem(pos);

                // The item is tagged on both the text view and the container, so a click on either
                // one can recover the DigestItem.
                tv.setTag(item);
                convertView.findViewById(R.id.list_item_thread_view_container).setTag(item);

                // The arrow is shown only when the item has a ref to follow. The else branch
                // clears an arrow left over from a recycled row.
                if (item.ref != null) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, Share.getDrawable(R.drawable.selector_pzone_menu_item_arrow), null);
                }
                else{
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                if (item.content!=null){
                    tv.setText(Html.fromHtml(item.content));
                }

                //метка о том, что сообщение новое
                ImageView imView = (ImageView)convertView.findViewById(R.id.list_item_thread_view_new_message_mark);
                // A content2 of "1" marks a new message. Calling equals on the literal keeps a
                // null content2 from throwing, and such an item gets no mark.
                if ("1".equals(item.content2)){
                    imView.setImageDrawable(Share.getDrawable(R.drawable.new_message_mark));
                }
                else{
                    // Clears a mark a recycled row may still show.
                    imView.setImageBitmap(null);
                }

                if (item.iconId != null){
                    // The icon loads asynchronously into the row's text view through an
                    // ImageHandler.
                    ImageAsyncLoader.getImage(
                            new ImageHandler(tv),
                            new String[]{item.iconId},
                            Cash.ResourceTypes.icons_big);
                }

                return convertView;
            }
        }
	}




	//---------------------------------------------------------------------------------------------
	public static class MessagesView extends MyListBasePageView implements OnClickListener, ExchangerClient<UserMessagesPage>{
		/**
		 * Thread whose messages are shown. It is set through setParams and used by both update and
		 * SendMessage.
		 */
		String thread_id;
		EditText newMessageEdit;

        /**
         * Inflates the conversation layout with its send button and input field. listItemOnClick
         * stays null, so message rows have no tap action.
         */
        public MessagesView() {
            setViewType(ViewType.PZone);
            MainContent =  Share.main.layoutInflater.inflate(R.layout.pzone_messages_view, null);
            sectionHeader = (TextView)MainContent.findViewById(R.id.section_header);

            MainContent.findViewById(R.id.pzone_messages_view_send).setOnClickListener(this);

            newMessageEdit = (EditText)MainContent.findViewById(R.id.pzone_messages_view_new_message);
            list = (MyList)MainContent.findViewById(R.id.list);
            listItemOnClick = null;

            bottomButtonPanel = BottomButtonsPanel.prPanel;
        }

		/**
		 * Same reference comparison as FindFriendsView.setQuery: only a different String object
		 * sets refresh mode.
		 */
		public MessagesView setParams(String _thread_id){
			if (thread_id!=_thread_id){
				thread_id = _thread_id;
				setRefreshMode(RefreshMode.refresh);
			}
			return this;
		}

		/**
		 * Loads the messages of thread_id as a UserMessagesPage, with this view as the client.
		 */
		public void update(RefreshMode refreshMode) {
            new ComplicatedWork(
                    new SmartDownloadAndParce<UserMessagesPage>(Cash.ResourceTypes.messages, UserMessagesPage.class, thread_id).setCacheUsing(refreshMode),
                    this,
                    getProgressDialog(null, null)).execute();
		}

		@Override
		public void OnSuccess(UserMessagesPage result) {
	        // On "OK" it sets the titles and replaces the list adapter, then installs. Otherwise
	        // it records refreshNoCache and shows the server message without installing.
	        if (result.status!=null && result.status.equals("OK")){
	            setMainTitle(result.title);
	            setSubTitle(result.subtitle);
	            list.setAdapter(new MyList.MessageAdapter(result.list));
	            install();
	        }
	        else{
	    	    setRefreshMode(RefreshMode.refreshNoCache);
	            showWarningDialog(result.message);
	        }
		}

		/**
		 * Posts the URL-encoded thread id and message text. The reply is a full UserMessagesPage,
		 * which is rendered through this view's OnSuccess.
		 */
		public void SendMessage(String message) {
			new ComplicatedWork(
					new SmartDownloadAndParce<UserMessagesPage>(Cash.ResourceTypes.postMessage, UserMessagesPage.class, Utility.URLEncode(thread_id), Utility.URLEncode(message)),
					new ExchangerClient<UserMessagesPage>() {
						@Override
						public void OnFail() {
							showErrorDialog("Неудалось отправить сообщение");
						}

						@Override
						public void OnSuccess(UserMessagesPage result) {
							if (result.status!=null && result.status.equals("OK")){
								MessagesView.this.OnSuccess(result);
								// The input is cleared only after an "OK" reply, so the typed text
								// stays in place after a failure.
								newMessageEdit.setText("");
							}
							else{
								showWarningDialog(result.message);
							}
						}
					},
					getProgressDialog(null, null)).execute();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.pzone_messages_view_send:
					String message = newMessageEdit.getText().toString();
					// Empty text is rejected with a toast and no request. Any non-empty text,
					// including only spaces, is sent.
					if (message.length()>0){
						SendMessage(message);
					}
					else{
						Toast.makeText(Share.main, "Необходимо ввести ссообщение", Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	}
}
