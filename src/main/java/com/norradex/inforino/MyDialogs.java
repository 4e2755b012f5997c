/*
 * Groups the app's dialog windows as static nested classes built on two bases: StdDialog adds
 * views to a FrameLayout slot, while StdDialogWTitle keeps a title TextView as the first child of
 * a LinearLayout and replaces everything after it when content is set. Most subclasses inflate
 * their layout in the constructor, look up their views, and register themselves as click listener,
 * switching on the view id. Server actions run through ComplicatedWork wrapping
 * ExternalTasks.SmartDownloadAndParce with a progress dialog, and the parsed result reaches an
 * OnWorkResultInformer that usually treats status "1" as success. RegisterDialog and
 * AddReviewDialog override show() so the window appears only after a preliminary request returns,
 * and several dialogs read or write the shared Params.params values.
 */
package com.norradex.inforino;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norradex.inforino.privatezone.PrivateZone;
import com.norradex.inforino.views.CinemaSchedule;
import com.norradex.inforino.views.Job;
import com.norradex.inforino.views.MyViewBase;
import com.norradex.inforino.views.ScreenFactory;
import com.norradex.inforino.views.ServicesNavigation;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * Has no fields or methods of its own; it only serves as the enclosing scope for the static dialog
 * classes.
 */
public class MyDialogs {
	/**
	 * Просто диалог для испеользования в дальнейших диалогах как основа
	 * 
	 * 
	 */
	static public class StdDialog extends Dialog {
		/**
		 * Slot found in dialog_base_std; both setContent overloads only add to it and never remove
		 * earlier children, so repeated calls stack views.
		 */
		protected final FrameLayout content;

		public StdDialog(Context context) {
			// Both base dialogs use the same translucent dialog theme.
			super(context, R.style.MY_Theme_Dialog_Translucent);
			setContentView(R.layout.dialog_base_std);
			content = (FrameLayout) findViewById(R.id.dialog_content);
		}

		/**
		 * Passing content as the root makes the inflater attach the new layout directly inside the
		 * slot.
		 */
		void setContent(int layoutID) {
			this.getLayoutInflater().inflate(layoutID, this.content);
		}

		void setContent(View child) {
			this.content.addView(child);
		}
	}

	/**
	 * The white flag picks between two layouts, dialog_std_wtitle for true and
	 * dialog_std_wtitle_green for false; all subclasses here pass one of them explicitly.
	 */
	static public class StdDialogWTitle extends Dialog {
		private TextView title;
		private LinearLayout content;

		public StdDialogWTitle(Context context, boolean white) {
			super(context, R.style.MY_Theme_Dialog_Translucent);
			if (white) {
				setContentView(R.layout.dialog_std_wtitle);
			} else {
				setContentView(R.layout.dialog_std_wtitle_green);
			}
			this.content = (LinearLayout) findViewById(R.id.dialog_std_content);
			// The title is looked up inside the content layout, which is why setContent always
			// keeps child 0 and treats it as the title.
			this.title = (TextView) this.content
					.findViewById(R.id.dialog_std_title);

		}

		/**
		 * Replaces any previous body while keeping the title at index 0; for example with three
		 * children, views 1 and 2 are removed before the new layout is inflated after the title.
		 */
		public void setContent(int layoutID) {
			if (content.getChildCount() > 1) {
				content.removeViews(1, content.getChildCount() - 1);
			}
			getLayoutInflater().inflate(layoutID, this.content);
		}

		/**
		 * Writes into the layout's own title view rather than the window title; callers passing a
		 * String pick this overload over Dialog.setTitle(CharSequence).
		 */
		public void setTitle(String title) {
			this.title.setText(title);
		}
	}

	/**
	 * diaог для онбразки загрузки
	 * 
	 * 
	 */
	static public class LoadingDialog extends StdDialogWTitle {
		/**
		 * Always uses the white layout, unlike most dialogs below.
		 */
		public LoadingDialog(Context context) {
			super(context, true);
			this.setContent(R.layout.dialog_loading);
			// The message view exists only after setContent has inflated dialog_loading, so this
			// lookup must come after it.
			message = (TextView) findViewById(R.id.loading_dialog_message);
		}

		private TextView message;

		/**
		 * A null argument leaves the current title or message as it was; returning this lets
		 * callers chain another call such as show().
		 */
		public LoadingDialog setText(String title, String message) {
			if (title != null) {
				this.setTitle(title);
			}
			if (message != null) {
				this.message.setText(message);
			}
			return this;
		}

	}

	static public class SearchDialog extends StdDialogWTitle implements
			View.OnClickListener {
		private String sectionName;
		private String sectionId;
		private EditText searchRequest;

		/**
		 * info is the section name shown to the user, and sectionId is passed on to the search
		 * result view together with it.
		 */
		public SearchDialog(String info, String sectionId) {
			super(Share.main, false);
			this.sectionId = sectionId;
			this.sectionName = info;
			this.setContent(R.layout.dialog_search);
			searchRequest = (EditText) findViewById(R.id.search_request);
			findViewById(R.id.search_button).setOnClickListener(this);
			TextView infoTv = (TextView) findViewById(R.id.dialog_search_info);
			// A non-empty section name is shown first; without one, id "0" means the whole
			// database is searched, and any other id hides the info line.
			if (sectionName != null && sectionName.length() > 0) {
				infoTv.setText("Раздел поиска: " + sectionName);
			} else if (sectionId.equals("0")) {
				infoTv.setText("Ищем по всей базе ИНФОРИНО");
			} else {
				infoTv.setVisibility(View.GONE);
			}
			// The title appends the user's town name taken from Params.
			this.setTitle("Поиск: " + Params.params.user_town_name.getValue());
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_button:
				// Trimming makes a whitespace-only query count as empty, which shows a short toast
				// instead of searching.
				String request = searchRequest.getText().toString().trim();
				if (request.length() > 0) {
					// The dialog closes first, then the query, section id and section name go to
					// the search result view taken from ScreenFactory, which starts loading.
					cancel();
					((ServicesNavigation.SearchResultView) ScreenFactory.Views.searchResultView
							.get()).setParams(request, sectionId, sectionName)
							.startInstall();
				} else {
					Toast.makeText(Share.main, "Введите запрос поиска",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}

	}

	static public class ShowTextDialog extends StdDialogWTitle {
		public ShowTextDialog() {
			super(Share.main, false);
			setContent(R.layout.dialog_show_text);
		}

		/**
		 * Renders the text as HTML; each call also installs a listener that forwards taps on the
		 * text view to ParceHtml.onClick.
		 */
		public void setText(String text) {
			TextView tv = (TextView) findViewById(R.id.dialog_show_text_content);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ParceHtml.onClick(Share.main, v);
				}
			});
			tv.setText(Html.fromHtml(text));
		}
	}

	static public class LoginDialog extends StdDialogWTitle implements
			View.OnClickListener {
		EditText login;
		EditText pass;

		/**
		 * loginAction runs on the login button only after the typed values are saved; the register
		 * and restore-password buttons are handled by this dialog's own onClick.
		 */
		public LoginDialog(Context context, View.OnClickListener loginAction) {
			super(context, false);
			setContent(R.layout.login_dialog);
			setTitle("Личный кабинет");

			login = (EditText) findViewById(R.id.login_dialog_login);
			// The login field starts with the last saved login.
			login.setText(Params.params.user_login.getValue());
			pass = (EditText) findViewById(R.id.login_dialog_pass);
			// The typed login and password are stored in Params before the login action runs.
			findViewById(R.id.login_dialog_login_btn)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getLogin();
							getPass();
							loginAction.onClick(v);
						}
					});
			findViewById(R.id.login_dialog_register_btn).setOnClickListener(
					this);
			findViewById(R.id.login_dialog_restore_password_btn)
					.setOnClickListener(this);
		}

		/**
		 * Besides returning the trimmed text, this stores it in Params.params.user_login, so
		 * calling it is what persists the typed login.
		 */
		public String getLogin() {
			String loginStr = login.getText().toString().trim();
			Params.params.user_login.setValue(loginStr);
			return loginStr;
		}

		/**
		 * Like getLogin, also saves the trimmed value, into Params.params.user_pass.
		 */
		public String getPass() {
			String passStr = pass.getText().toString().trim();
			Params.params.user_pass.setValue(passStr);
			return passStr;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_dialog_register_btn:
				// Closes this dialog and opens a registration dialog with no login action.
				dismiss();
				new RegisterDialog(Share.main, null).show();
				break;
			case R.id.login_dialog_restore_password_btn:
				// getLogin also saves the value; an empty field shows a long toast asking for the
				// registration e-mail instead of sending a request.
				String login = getLogin();
				if (login.length() > 0) {
					// Sends the URL-encoded login to the restorePassword resource; any parsed
					// message is shown as a long toast, and a null result shows nothing.
					new ComplicatedWork<DataTypes.StatusAndMessage>(
							new ExternalTasks.SmartDownloadAndParce<DataTypes.StatusAndMessage>(
									Cash.ResourceTypes.restorePassword,
									DataTypes.StatusAndMessage.class,
									Utility.URLEncode(login)),
							new ComplicatedWork.OnWorkResultInformer<DataTypes.StatusAndMessage>() {
								@Override
								public void onResult(
										DataTypes.StatusAndMessage data) {
									if (data != null) {
										Toast.makeText(Share.main,
												data.message,
												Toast.LENGTH_LONG)
												.show();
									}
								}
							}, MyViewBase.getProgressDialog(null, null))
							.execute();

				} else {
					Toast.makeText(
							Share.main,
							"В поле \"Логин (e-mail):\" введите Ваш e-mail указанный при регистрации.",
							Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}
		}
	}

	static public class RegisterDialog extends StdDialogWTitle implements
			View.OnClickListener {

		Button registerBtn;
		EditText name;
		EditText email;
		EditText phone;
		EditText captcha;
		ImageView captchaImage;
		/**
		 * Filled in show() from the pre-registration response; it stays null if that response
		 * carried no id.
		 */
		String captchaId;

		public RegisterDialog(Context context, View.OnClickListener loginAction) {

			super(context, false);
			setContent(R.layout.dialog_register);
			setTitle("Регистрация");

			registerBtn = (Button) findViewById(R.id.register_dialog_register_btn);
			registerBtn.setOnClickListener(this);

			name = (EditText) findViewById(R.id.register_dialog_name);

			email = (EditText) findViewById(R.id.register_dialog_email);

			phone = (EditText) findViewById(R.id.register_dialog_phone);

			captcha = (EditText) findViewById(R.id.register_dialog_captcha);

			captchaImage = (ImageView) findViewById(R.id.dialog_register_captcha_id);

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_dialog_register_btn:
				// Builds a form-style query in which each field is trimmed and URL-encoded, while
				// captchaId is appended exactly as received.
				String registerData = "name=" + Utility.URLEncode(getName())
						+ "&email=" + Utility.URLEncode(getEmail()) + "&phone="
						+ Utility.URLEncode(getPhone()) + "&captcha="
						+ Utility.URLEncode(getCaptcha()) + "&captchaId=" + captchaId;
				new ComplicatedWork<DataTypes.RegisterInfo>(
						new ExternalTasks.SmartDownloadAndParce<DataTypes.RegisterInfo>(
								Cash.ResourceTypes.register,
								DataTypes.RegisterInfo.class, registerData),
						new ComplicatedWork.OnWorkResultInformer<DataTypes.RegisterInfo>() {

							@Override
							public void onResult(DataTypes.RegisterInfo data) {
								if (data != null) {
									// Status "1" closes the dialog; info is shown whenever
									// present, so on failure the message appears while the form
									// stays open for correction.
									if ("1".equals(data.status)) {
										RegisterDialog.this.cancel();
									}
									if (data.info != null) {
										Info.showInfo(Share.main,
												data.info);
									}
								}
							}
						},
						MyViewBase
								.getProgressDialog(null,
										"Создание Личного кабинета..."))
						.execute();

				break;
			default:
				break;
			}
		}

		public String getName() {
			return name.getText().toString().trim();
		}

		public String getEmail() {
			return email.getText().toString().trim();
		}

		public String getPhone() {
			return phone.getText().toString().trim();
		}

		public String getCaptcha() {
			return captcha.getText().toString().trim();
		}

		/**
		 * Holds the ImageView through a WeakReference, so an image that arrives after the view is
		 * gone is simply dropped.
		 */
		static public class ImageHandler extends ImageAsyncLoader.OnImage {
			public ImageHandler(ImageView imView) {
				super(new WeakReference<View>(imView));
			}

			@SuppressWarnings("deprecation")
			@Override
			protected void processImage(Bitmap image, String imId) {
				ImageView imView = (ImageView) imageContainer.get();
				if (imView != null) {
					// The captcha bitmap is set as the view background rather than as its image
					// source.
					imView.setBackgroundDrawable(new BitmapDrawable(image));
				}
			}

		}

		/**
		 * Fetches beforeRegister first; only a non-null result stores the captcha id, starts the
		 * captcha image load and shows the window, so a null result leaves the dialog unshown.
		 */
		@Override
		public void show() {

			new ComplicatedWork<DataTypes.BeforeRegister>(new ExternalTasks.SmartDownloadAndParce<DataTypes.BeforeRegister>(Cash.ResourceTypes.beforeRegister,
			DataTypes.BeforeRegister.class),
			new ComplicatedWork.OnWorkResultInformer<DataTypes.BeforeRegister>() {
				@Override
				public void onResult(DataTypes.BeforeRegister data) {
					if (data != null) {
						if (data.captchaId != null) {
							captchaId = data.captchaId;
						}
						// If neither this nor an earlier response supplied an id, the array holds
						// null.
						ImageAsyncLoader.getImage(
								new ImageHandler(captchaImage),
								new String[] {captchaId},
								Cash.ResourceTypes.imagesCaptcha);
						SuperShow();
					}
				}

			},MyViewBase
			.getProgressDialog(null, null)).execute();			
		}

		/**
		 * Lets the callbacks reach Dialog.show() past this class's override, which would otherwise
		 * start the request again.
		 */
		void SuperShow() {
			super.show();
		}
	}

	static public class FindFriends extends StdDialogWTitle implements
			View.OnClickListener {
		private EditText searchRequest;

		/**
		 * Same flow as SearchDialog but without a section: the query goes to the find-friends
		 * view.
		 */
		public FindFriends() {
			super(Share.main, false);
			this.setContent(R.layout.dialog_find_friends);
			searchRequest = (EditText) findViewById(R.id.search_request);
			findViewById(R.id.search_button).setOnClickListener(this);

			setTitle("Поиск новых друзей");
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.search_button:
				// A trimmed empty query shows a toast; otherwise the dialog closes and the friends
				// view from ScreenFactory starts loading with the query.
				String request = searchRequest.getText().toString().trim();
				if (request.length() > 0) {
					cancel();
					((PrivateZone.FindFriendsView) ScreenFactory.Views.findFriendsView
							.get()).setQuery(request).startInstall();
				} else {
					Toast.makeText(Share.main, "Введите запрос поиска",
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}

	}

	static public class MenuDialog extends StdDialogWTitle implements
			View.OnClickListener {

		public MenuDialog() {
			super(Share.main, false);
			this.setContent(R.layout.dialog_menu);
			this.setTitle("Меню");

			findViewById(R.id.dialog_menu_change_town_button)
					.setOnClickListener(this);
			findViewById(R.id.dialog_menu_change_country_button)
					.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			// Every click closes the menu first, whichever button it came from.
			dismiss();
			switch (v.getId()) {
			case R.id.dialog_menu_change_town_button:
				// Changing town clears only the town id before reinstalling the first view;
				// changing country clears both country and town ids.
				Params.params.user_town_id.clean();
				Share.main.installFirstView();
				break;
			case R.id.dialog_menu_change_country_button:
				Params.params.user_country_id.clean();
				Params.params.user_town_id.clean();
				Share.main.installFirstView();
				break;
			default:
				break;
			}
		}
	}

	static public class JobOfferDialog extends StdDialogWTitle implements
			View.OnClickListener {

		/**
		 * Separate from the base class's private content layout; this one is the main offer text
		 * view.
		 */
		private TextView content;
		private TextView content2;
		private Button callButton;

		public JobOfferDialog() {
			super(Share.main, false);
			this.setContent(R.layout.dialog_job_offer);
			content = (TextView) findViewById(R.id.dialog_job_offer_content);
			content2 = (TextView) findViewById(R.id.dialog_job_offer_content2);
			callButton = (Button) findViewById(R.id.dialog_job_offer_call_button);
			this.callButton.setOnClickListener(this);
		}

		/**
		 * The call button's tag carries the offer's phone for onClick; null content fields leave
		 * those text views unchanged, and returning this allows chaining.
		 */
		public JobOfferDialog setOffer(DataTypes.JobPage.JobOffer jo) {
			this.setTitle(jo.subtitle);
			callButton.setTag(jo.phone);
			if (jo.content != null) {
				this.content.setText(Html.fromHtml(jo.content),
						TextView.BufferType.SPANNABLE);
			}
			if (jo.content2 != null) {
				this.content2.setText(Html.fromHtml(jo.content2),
						TextView.BufferType.SPANNABLE);
			}
			if (jo.iconId != null) {
				// The icon is drawn as the left compound drawable of the first content text view,
				// loaded from the big icons resource.
				ImageAsyncLoader.getImage(
						new ImageHandler(this.content), new String[] {jo.iconId},
						Cash.ResourceTypes.icons_big);
			}
			return this;
		}

		@Override
		public void onClick(View v) {
			// Hands the phone stored by setOffer to TransferSystem.ParseRef; before setOffer runs
			// the tag is null.
			TransferSystem.ParseRef((String) v.getTag());
		}

		static public class ImageHandler extends ImageAsyncLoader.OnImage {

			public ImageHandler(TextView imView) {
				super(new WeakReference<View>(imView));
			}

			@SuppressWarnings("deprecation")
			@Override
			protected void processImage(Bitmap image, String imId) {
				TextView imView = (TextView) imageContainer.get();
				if (imView != null) {
					imView.setCompoundDrawablesWithIntrinsicBounds(
							new BitmapDrawable(image), null, null, null);
				}
			}

		}

	}

	static public class DialogSelectJobOffersType extends StdDialogWTitle
			implements View.OnClickListener {

		public DialogSelectJobOffersType(Context context) {
			super(context, false);
			this.setContent(R.layout.dialog_select_job_offer_type);
			this.setTitle("Работа");
			findViewById(R.id.dialog_job_cv_loiking_for_a_job)
					.setOnClickListener(this);
			findViewById(R.id.dialog_job_cv_loiking_for_a_worker)
					.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Either choice sets the matching job parameter on the jobs section view from
			// ScreenFactory and starts it; the dialog closes after any click.
			switch (v.getId()) {
			case R.id.dialog_job_cv_loiking_for_a_job:
				((Job.JobsSectionView) ScreenFactory.Views.jobsSectionView.get())
						.setParam(Job.JobParam.lookingForJob).startInstall();
				break;
			case R.id.dialog_job_cv_loiking_for_a_worker:
				((Job.JobsSectionView) ScreenFactory.Views.jobsSectionView.get())
						.setParam(Job.JobParam.lookingForEmployers).startInstall();
				break;

			default:
				break;
			}
			dismiss();
		}
	}

	static public class ChooseCinemaScheduleDay extends StdDialogWTitle
			implements View.OnClickListener {

		private CinemaSchedule.CinemaScheduleView cinemaView;

		/**
		 * day is the day currently shown, so its button is hidden and only the others are offered;
		 * for example day 1 hides tomorrow and leaves today and the day after tomorrow, while
		 * first false also hides the map button.
		 */
		public ChooseCinemaScheduleDay(int day, boolean first) {
			super(Share.main, false);
			this.setTitle("Расписание");
			this.setContent(R.layout.dialog_choose_cinema_schedule_day);
			if (day == 0) {
				findViewById(R.id.dialog_choose_cinema_schedule_today)
						.setVisibility(View.GONE);
			}
			if (day == 1) {
				findViewById(R.id.dialog_choose_cinema_schedule_tomorrow)
						.setVisibility(View.GONE);
			}
			if (day == 2) {
				findViewById(
						R.id.dialog_choose_cinema_schedule_day_after_tomorrow)
						.setVisibility(View.GONE);
			}
			if (!first) {
				findViewById(R.id.dialog_choose_cinema_schedule_map)
						.setVisibility(View.GONE);
			}
			findViewById(R.id.dialog_choose_cinema_schedule_day_after_tomorrow)
					.setOnClickListener(this);
			findViewById(R.id.dialog_choose_cinema_schedule_map)
					.setOnClickListener(this);
			findViewById(R.id.dialog_choose_cinema_schedule_today)
					.setOnClickListener(this);
			findViewById(R.id.dialog_choose_cinema_schedule_tomorrow)
					.setOnClickListener(this);

		}

		/**
		 * Opening with this method supplies the view that onClick works on; onClick clears it
		 * again after each click.
		 */
		public void show(CinemaSchedule.CinemaScheduleView cinemaView) {
			this.cinemaView = cinemaView;
			super.show();
		}

		@Override
		public void onClick(View v) {
			// Only the three day buttons set show; the map button opens the cinema map with the
			// view's film search parameters and the user location without refreshing the schedule.
			boolean show = false;
			switch (v.getId()) {
			case R.id.dialog_choose_cinema_schedule_today:
				cinemaView.setDay(0);
				show = true;
				break;
			case R.id.dialog_choose_cinema_schedule_tomorrow:
				cinemaView.setDay(1);
				show = true;
				break;
			case R.id.dialog_choose_cinema_schedule_day_after_tomorrow:
				cinemaView.setDay(2);
				show = true;
				break;
			case R.id.dialog_choose_cinema_schedule_map:
				ActivityAddressesOnMap.ShowMap(ActivityAddressesOnMap.MapType.CINEMA,
						cinemaView.getFilmSearchParams(),
						UserLocator.getLocation());
				break;

			default:
				break;
			}
			// The dialog closes before the schedule refreshes with update(null), and the view
			// reference is dropped afterwards so each show needs a fresh one.
			dismiss();
			if (show && cinemaView != null) {
				cinemaView.update(null);
			}
			cinemaView = null;
		}

	}

	static public class SendMessage extends StdDialogWTitle implements
			View.OnClickListener {
		/**
		 * Receives the typed text when the send button is pressed.
		 */
		public interface OnMessageHndl {
			void OnMessage(String message);
		}

		EditText messageBox;

		OnMessageHndl onMessageHndl;

		public SendMessage(Context context, OnMessageHndl onMessageHndl) {
			super(context, true);
			this.setContent(R.layout.dialog_send_message);
			this.setTitle("Создать сообщение");
			messageBox = (EditText) findViewById(R.id.dialog_send_message_message);
			this.onMessageHndl = onMessageHndl;
			findViewById(R.id.dialog_send_message_btn)
					.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_send_message_btn:
				// The text is not trimmed, so a message of only spaces is accepted.
				String message = messageBox.getText().toString();
				if (message.length() > 0) {
					// The dialog closes only when a handler is present; with a null handler a
					// non-empty message leaves it open.
					if (onMessageHndl != null) {
						onMessageHndl.OnMessage(message);
						dismiss();
					}
				} else {
					Toast.makeText(Share.main,
							"Необходимо ввести ссообщение", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			default:
				break;
			}
		}
	}

	static public class ChangePasswordDialog extends StdDialogWTitle implements
			View.OnClickListener {

		private EditText newPassword;
		private EditText passwordRepeat;

		public ChangePasswordDialog() {
			super(Share.main, false);
			this.setContent(R.layout.dialog_change_password);
			this.setTitle("Смена пароля");

			newPassword = (EditText) findViewById(R.id.dialog_change_password_new_password);
			passwordRepeat = (EditText) findViewById(R.id.dialog_change_password_password_repeat);

			findViewById(R.id.dialog_change_password_save_button)
					.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_change_password_save_button:
				String password = newPassword.getText().toString().trim();
				// The trimmed password must have at least 6 characters; for example " abc12 "
				// trims to 5 and shows the length toast.
				if (password.length() >= 6) {
					String repeat = passwordRepeat.getText().toString().trim();
					// The repeat field is trimmed the same way before comparing, so surrounding
					// spaces never cause a mismatch.
					if (repeat.equals(password)) {
						// Sends the URL-encoded password; the result is shown only when it carries
						// a non-empty message, and the dialog closes only when that result also
						// has status "1".
						new ComplicatedWork<DataTypes.StatusAndMessage>(
								new ExternalTasks.SmartDownloadAndParce<DataTypes.StatusAndMessage>(
										Cash.ResourceTypes.change_password,
										DataTypes.StatusAndMessage.class,
										Utility.URLEncode(password)),
								new ComplicatedWork.OnWorkResultInformer<DataTypes.StatusAndMessage>() {

									@Override
									public void onResult(
											DataTypes.StatusAndMessage data) {
										if (data != null
												&& data.message != null
												&& data.message
														.length() > 0) {
											Info.showInfo(Share.main,
													data.message);
											if ("1".equals(data.status)) {
												ChangePasswordDialog.this
														.dismiss();
											}
										}
									}
								},
								MyViewBase
										.getProgressDialog(
												null,
												"Создание Личного кабинета..."))
								.execute();
					} else {
						Toast.makeText(Share.main,
								"Введенные пароли не совпадают",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(Share.main,
							"Длина пароля должна быть не менее 6-ти символов.",
							Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
			}
		}

	}

	static public class AddReviewDialog extends StdDialogWTitle implements
			View.OnClickListener {

		private EditText reviewText;
		private RatingBar reviewRating;
		/**
		 * Sent unencoded as the first upload parameter.
		 */
		private String companyId;
		// The login dialog shown when the auth check fails; closed once the login succeeds.
		private LoginDialog loginDialog;

		public AddReviewDialog(String companyId) {
			super(Share.main, false);
			this.setTitle("Ваш отзыв");
			this.setContent(R.layout.dialog_add_review);
			this.companyId = companyId;
			reviewRating = (RatingBar) findViewById(R.id.dialog_add_review_rating);
			reviewText = (EditText) findViewById(R.id.dialog_add_review_text);
			findViewById(R.id.dialog_add_review_send_button)
					.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_add_review_send_button:
				// The rating goes out through Float.toString, so 3.5 stars becomes "3.5".
				float rate = reviewRating.getRating();
				// The review text is not trimmed; only a completely empty field is refused.
				String text = reviewText.getText().toString();
				if (text.length() > 0) {
					// Uploads company id, encoded text and rating; a non-empty message is shown,
					// and status "1" also closes the dialog.
					new ComplicatedWork<DataTypes.StatusAndMessage>(
							new ExternalTasks.SmartDownloadAndParce<DataTypes.StatusAndMessage>(
									Cash.ResourceTypes.uploadReview,
									DataTypes.StatusAndMessage.class,
									companyId,
									Utility.URLEncode(text), Float.toString(rate)),
							new ComplicatedWork.OnWorkResultInformer<DataTypes.StatusAndMessage>() {

								@Override
								public void onResult(DataTypes.StatusAndMessage data) {
									if (data != null
											&& data.message != null
											&& data.message.length() > 0) {
										Info.showInfo(Share.main,
												data.message);
										if ("1".equals(data.status)) {
											AddReviewDialog.this
													.dismiss();
										}
									}
								}
							}, MyViewBase.getProgressDialog(
									null, null)).execute();

				} else {
					Toast.makeText(Share.getContext(),
							"Напишите текст отзыва", Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
			}

		}
		
		/**
		 * Checks authorization before showing; status "1" shows the dialog at once, anything else
		 * opens a LoginDialog whose action logs in with the saved credentials.
		 */
		@Override
		public void show(){
			new ComplicatedWork<DataTypes.StatusAndMessage>(
					new ExternalTasks.SmartDownloadAndParce<DataTypes.StatusAndMessage>(
							Cash.ResourceTypes.auth,
							DataTypes.StatusAndMessage.class),
					new ComplicatedWork.OnWorkResultInformer<DataTypes.StatusAndMessage>() {
						
						@Override
						public void onResult(DataTypes.StatusAndMessage data) {
							if (data != null && "1".equals(data.status)) {
								SuperShow();
							} else {
								loginDialog = new LoginDialog(Share.main,
										new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// The login dialog has stored the typed login and
											// password in Params before this runs.
											new ComplicatedWork<DataTypes.UserProfile>(
													new ExternalTasks.SmartDownloadAndParce<DataTypes.UserProfile>(
															Cash.ResourceTypes.loginWithPass,
															DataTypes.UserProfile.class,
															Utility.URLEncode(Params.params.user_login
																	.getValue()),
															Utility.URLEncode(Params.params.user_pass
																	.getValue())),
													new ComplicatedWork.OnWorkResultInformer<DataTypes.UserProfile>() {
														
														@Override
														public void onResult(
																DataTypes.UserProfile data) {
															if (data != null
																	&& "1".equals(data.status)) {
																// After a successful login the auth check runs
																// again, and only if it also returns "1" is the
																// login dialog closed and the review dialog shown.
																new ComplicatedWork<DataTypes.StatusAndMessage>(
																		new ExternalTasks.SmartDownloadAndParce<DataTypes.StatusAndMessage>(
																				Cash.ResourceTypes.auth,
																				DataTypes.StatusAndMessage.class),
																		new ComplicatedWork.OnWorkResultInformer<DataTypes.StatusAndMessage>() {
																			
																			@Override
																			public void onResult(
																					DataTypes.StatusAndMessage data) {
																				if (data != null
																						&& "1".equals(data.status)) {
																					loginDialog.dismiss();
																					SuperShow();
																				} else {
																					Toast.makeText(
																							Share.main,
																							"Ошибка авторизации",
																							Toast.LENGTH_SHORT)
																							.show();
																				}
																			}
																		},
																		MyViewBase
																				.getProgressDialog(
																						null,
																						null))
																		.execute();
															} else {
																Toast.makeText(
																		Share.main,
																		"Ошибка авторизации",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														}
													},
													MyViewBase
															.getProgressDialog(
																	null,
																	null))
													.execute();
										}
									});
								loginDialog.show();
							}
						}
					},MyViewBase
			.getProgressDialog(null, null)).execute();
		}
		
		/**
		 * Lets the nested callbacks call Dialog.show() without rerunning the auth check in the
		 * overridden show().
		 */
		void SuperShow(){
			super.show();
		}

	}

	static public class EditProfile extends StdDialogWTitle implements
			View.OnClickListener {

		private TextView name;
		private TextView surname;
		private TextView email;
		private TextView phone;
		private TextView nickname;
		TextView birthdate;
		private RadioButton radio_male;
		private RadioButton radio_female;

		/**
		 * Fills the fields from the given profile; the save button and the birthdate field both
		 * route to onClick.
		 */
		public EditProfile(DataTypes.UserProfile info) {
			super(Share.main, false);
			this.setContent(R.layout.dialog_edit_profile);
			this.setTitle("Мой профиль");
			name = (TextView) findViewById(R.id.dialog_edit_profile_name);
			surname = (TextView) findViewById(R.id.dialog_edit_profile_surname);
			email = (TextView) findViewById(R.id.dialog_edit_profile_email);
			phone = (TextView) findViewById(R.id.dialog_edit_profile_phone);
			nickname = (TextView) findViewById(R.id.dialog_edit_profile_nickname);
			birthdate = (TextView) findViewById(R.id.dialog_edit_profile_birthdate);
			radio_male = (RadioButton) findViewById(R.id.dialog_edit_profile_radio_male);
			radio_female = (RadioButton) findViewById(R.id.dialog_edit_profile_radio_female);

			name.setText(info.name);
			surname.setText(info.surname);
			email.setText(info.email);
			phone.setText(info.phone);
			nickname.setText(info.nickname);
			if (info.birthdate != null && info.birthdate.length() > 0) {
				Calendar cl = Calendar.getInstance();
				// The birthdate is read as seconds since the epoch; "86400" becomes 86,400,000 ms,
				// 2 January 1970 UTC, and the Calendar kept as the tag is what SaveProfile sends.
				cl.setTimeInMillis(Long.parseLong(info.birthdate) * 1000);
				birthdate.setText(DateFormat.getDateFormat(Share.main).format(
						cl.getTime()));
				birthdate.setTag(cl);
			}
			birthdate.setOnClickListener(this);
			// Only "2" checks the female radio; any other value leaves the radios as the layout
			// defines them.
			if (info.sex.equals("2")) {
				radio_female.setChecked(true);
			}
			findViewById(R.id.dialog_edit_profile_save)
					.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			Calendar cl;
			switch (v.getId()) {
			case R.id.dialog_edit_profile_birthdate:
				// The picker opens on the stored date, or on today when no birthdate was loaded or
				// picked.
				cl = (Calendar) birthdate.getTag();
				if (cl == null) {
					cl = Calendar.getInstance();
				}
				new DatePickerDialog(Share.main, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Starts from the current moment and replaces only year, month and day, so
						// the time of day is the moment of picking.
						Calendar cl = Calendar.getInstance();
						cl.set(Calendar.YEAR, year);
						cl.set(Calendar.MONTH, monthOfYear);
						cl.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						birthdate.setText(DateFormat
								.getDateFormat(Share.main).format(cl.getTime()));
						birthdate.setTag(cl);
					}
				}, cl.get(Calendar.YEAR), cl.get(Calendar.MONTH),
						cl.get(Calendar.DAY_OF_MONTH)).show();

				break;
			case R.id.dialog_edit_profile_save:
				SaveProfile();
				break;
			default:
				break;
			}
		}

		private void SaveProfile() {
			// no date is set when the profile has no birthdate and none was picked
			Calendar birthCalendar = (Calendar) birthdate.getTag();
			// Sex is "1" when the male radio is checked and "2" otherwise; the birthdate goes back
			// as seconds, so a Calendar at 86,400,000 ms sends "86400", and without one the
			// parameter is empty.
			String query = "name=" + Utility.URLEncode(name.getText().toString())
					+ "&surname=" + Utility.URLEncode(surname.getText().toString())
					+ "&email=" + Utility.URLEncode(email.getText().toString())
					+ "&phone=" + Utility.URLEncode(phone.getText().toString())
					+ "&nickname=" + Utility.URLEncode(nickname.getText().toString())
					+ "&sex="
					+ Utility.URLEncode(radio_male.isChecked() ? "1" : "2")
					+ "&birthdate="
					+ (birthCalendar != null ? Utility.URLEncode(Long.toString(birthCalendar
							.getTimeInMillis() / 1000)) : "");

			new ComplicatedWork<DataTypes.StatusAndMessage>(
					new ExternalTasks.SmartDownloadAndParce<DataTypes.StatusAndMessage>(
							Cash.ResourceTypes.saveProfile,
							DataTypes.StatusAndMessage.class, query),
					new ComplicatedWork.OnWorkResultInformer<DataTypes.StatusAndMessage>() {

						@Override
						public void onResult(DataTypes.StatusAndMessage data) {
							// Success closes the dialog, and any non-empty message is shown
							// whether or not the save succeeded.
							if (data != null && "1".equals(data.status)) {
								EditProfile.this.dismiss();
							}
							if (data != null && data.message != null
									&& data.message.length() > 0) {
								Info.showInfo(Share.main, data.message);
							}
						}
					},
					MyViewBase.getProgressDialog(null,
							"Создание Личного кабинета...")).execute();

		}

	}

}
