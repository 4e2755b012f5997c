/*
 * A focusable ListView plus the page views and adapters that fill it. MyListBasePageView holds the
 * list, section header and item click listener for list pages, and MyListPageView inflates the
 * green list layout to supply them. Each adapter takes the item at a position from the shared
 * Adapter base and fills a recycled or newly inflated row. Rows keep their item or ref in view
 * tags, which the click listeners read back to pass a ref to TransferSystem.ParseRef. Icons come
 * from ImageAsyncLoader, and the handler applies a bitmap only while the row still shows the item
 * that asked for it.
 */
package com.norradex.inforino.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norradex.inforino.Cash;
import com.norradex.inforino.DataTypes;
import com.norradex.inforino.ImageAsyncLoader;
import com.norradex.inforino.R;
import com.norradex.inforino.Share;
import com.norradex.inforino.TransferSystem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyList extends ListView {
    public static abstract class MyListPageView extends MyListBasePageView {
        public MyListPageView() {
            // Views are looked up once here, so subclasses can use list and sectionHeader from
            // their own constructors on.
            MainContent = Share.main.layoutInflater.inflate(R.layout.list_view_green, null);
            sectionHeader = (TextView) MainContent.findViewById(R.id.section_header);
            list = (MyList) MainContent.findViewById(R.id.list);
        }
    }
    public static abstract class MyListBasePageView extends MyViewBase {
        protected MyList list;
        protected TextView sectionHeader;
        protected AdapterView.OnItemClickListener listItemOnClick = null;
        /**
         * Only stores the title in the inherited mainTitle field; no view is updated here.
         */
        public void setMainTitle(String title) {
            mainTitle = title;
        }
        public void setSubTitle(String subtitle) {
            sectionHeader.setText(subtitle);
        }
        /**
         * A failed load switches the view to refreshNoCache mode and shows the error dialog with
         * no message.
         */
        public void OnFail(){
    		setRefreshMode(RefreshMode.refreshNoCache);
    		showErrorDialog(null);
        }
    }
    public MyList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MyList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyList(Context context) {
        super(context);
        init();
    }

    private void init() {
        setFocusable(true);
    }

    /**
     * Shared base for the adapters below; it keeps the item list, reports counts and ids, and
     * leaves getView to subclasses.
     */
    public static abstract class Adapter extends BaseAdapter implements OnClickListener {
        ArrayList<?> data = null;

        Adapter(ArrayList<?> dataList) {
            data = dataList;
        }

        /**
         * Does nothing, so registering an adapter as a click listener has no effect unless a
         * subclass overrides this.
         */
        @Override
        public void onClick(View v) {

        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list never calls getItem on it.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, so ids are not stable when the list changes.
            return position;
        }
    }

    public static class MessageAdapter extends Adapter {

        public MessageAdapter(ArrayList<DataTypes.UserMessagesPage.UserMessage> _data) {
            super(_data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = Share.main.layoutInflater.inflate(R.layout.list_item_message, null);
            DataTypes.UserMessagesPage.UserMessage item = (DataTypes.UserMessagesPage.UserMessage) getItem(position);
            TextView textView = (TextView) convertView.findViewById(R.id.my_list_wicon_item);
            TextView textViewDate = (TextView) convertView.findViewById(R.id.list_item_message_date);
            // These params belong to the row's own views and are changed in place, then set back
            // below so the new gravity is laid out.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) textViewDate.getLayoutParams();
            LinearLayout cont = (LinearLayout) convertView.findViewById(R.id.my_list_wicon_item_container);
            int padding = Share.main.getResources().getDimensionPixelSize(R.dimen.message_container_padding);
            int spadding = Share.main.getResources().getDimensionPixelSize(R.dimen.message_container_super_padding);

            // Owner "1" puts the balloon on the right with the wide padding on the left; any other
            // owner, null included, mirrors this. The date text aligns opposite to its box.
            if (item.owner != null && item.owner.equals("1")) {
                lp.gravity = Gravity.RIGHT;
                lp2.gravity = Gravity.RIGHT;
                textViewDate.setGravity(Gravity.LEFT);
                textView.setBackgroundResource(R.drawable.message_balloon_right);


                cont.setPadding(spadding, padding, padding, padding);
            } else {
                lp.gravity = Gravity.LEFT;
                lp2.gravity = Gravity.LEFT;
                textViewDate.setGravity(Gravity.RIGHT);
                textView.setBackgroundResource(R.drawable.message_balloon_left);
                cont.setPadding(padding, padding, spadding, padding);
            }
            // Setting the params again makes a recycled row take the new gravity rather than the
            // one from its previous message.
            textViewDate.setLayoutParams(lp2);
            textView.setLayoutParams(lp);
            // Messages arrive as HTML and are shown as styled spans.
            textView.setText(Html.fromHtml(item.message), TextView.BufferType.SPANNABLE);
            textViewDate.setText(item.date);
            return convertView;
        }
    }

    public static class SwitchAdapter extends Adapter {
        public SwitchAdapter(ArrayList<DataTypes.SwitchData> _data) {
            super(_data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = Share.main.layoutInflater.inflate(R.layout.list_item_simple_green, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.my_list_wicon_item);
            DataTypes.SwitchData item = (DataTypes.SwitchData) getItem(position);
            if (item.caption != null) {
                textView.setText(Html.fromHtml(item.caption));
            }
            // Without a ref the arrow and the tag are cleared, so a recycled row does not keep the
            // previous item's arrow or ref.
            if (item.ref == null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                textView.setTag(null);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, Share.getDrawable(R.drawable.selector_pzone_menu_item_arrow), null);
                textView.setTag(item.ref);
            }
            return convertView;
        }

        public static class DefaultOnItemClickListener implements OnItemClickListener {
            @Override
            public void onItemClick(AdapterView<?> arg0, View vw, int arg2,
                                    long arg3) {
                // Casts the clicked view's tag to String and passes it as a ref; a tag of another
                // type throws ClassCastException.
                TransferSystem.ParseRef((String) vw.getTag());
            }

        }
    }

    public static class DigestAdapter extends Adapter {
        public DigestAdapter(ArrayList<DataTypes.DigestPage.DigestItem> list) {
            super(list);
        }

        /**
         * Puts a loaded icon on the left of a row's text view, keeping the right-hand drawable
         * (the arrow) in place.
         */
        public static class ImageHandler extends ImageAsyncLoader.OnImage {
            public ImageHandler(TextView imView) {
                super(new WeakReference<>(imView));
            }

            @Override
            protected void processImage(Bitmap image, String imId) {
                TextView imView = (TextView) imageContainer.get();
                if (imView != null) {
                    DataTypes.DigestPage.DigestItem item = (DataTypes.DigestPage.DigestItem) imView.getTag();
                    // A recycled row may show another item by the time the bitmap arrives, so the
                    // icon is applied only when the tagged item still asks for this image ID.
                    if (item != null && item.iconId != null && item.iconId.equals(imId))
                        imView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(image), null, imView.getCompoundDrawables()[2], null);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = Share.main.layoutInflater.inflate(R.layout.list_item_simple_green, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.my_list_wicon_item);
            DataTypes.DigestPage.DigestItem item = (DataTypes.DigestPage.DigestItem) getItem(position);
            // The tag is set before the icon request, so the handler's check sees the item this
            // row now shows.
            tv.setTag(item);
            // Resetting the drawables also drops any left icon from the row's previous item; a new
            // one is set only if the load below delivers it.
            if (item.ref != null)
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, Share.getDrawable(R.drawable.selector_pzone_menu_item_arrow), null);
            else
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if (item.content != null)
                tv.setText(Html.fromHtml(item.content));
            else
                tv.setText(null);
            if (item.iconId != null)
                ImageAsyncLoader.getImage(new ImageHandler(tv), new String[]{item.iconId}, Cash.ResourceTypes.icons_big);
            return convertView;
        }

        public static class OnDigestItemClickListener implements OnItemClickListener {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                DataTypes.DigestPage.DigestItem item = (DataTypes.DigestPage.DigestItem) (arg1.getTag());
                // Rows without a tagged item are ignored; otherwise the item's ref is passed on,
                // even when it is null.
                if (item != null) TransferSystem.ParseRef(item.ref);
            }
        }
    }

    public static class AddressAdapter extends Adapter {
        /**
         * One listener serves both the call and map buttons; it receives the phone string or the
         * map tag array through the button's tag.
         */
        OnClickListener btnOnClick;

        public AddressAdapter(ArrayList<DataTypes.Address> _data, OnClickListener btnOnClick) {
            super(_data);
            this.btnOnClick = btnOnClick;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = Share.main.layoutInflater.inflate(R.layout.address_list_item, null);

            DataTypes.Address item = (DataTypes.Address) getItem(position);

            Button bt = (Button) convertView.findViewById(R.id.list_item_address_call);
            bt.setOnClickListener(btnOnClick);
            if (item.phone != null) {
                bt.setVisibility(View.VISIBLE);
                bt.setTag(item.phone);
            } else {
                // INVISIBLE keeps the button's space, so rows with and without a phone keep the
                // same layout.
                bt.setVisibility(View.INVISIBLE);
                bt.setTag(null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.address_title);
            tv.setText(Html.fromHtml(item.content), TextView.BufferType.SPANNABLE);
            bt = (Button) convertView.findViewById(R.id.list_item_address_map);
            bt.setOnClickListener(btnOnClick);
            // Slot 0 holds "name:" plus longitude and latitude when both exist (lon 30.5, lat 50.4
            // gives "name:30.5:50.4"); slot 1 holds the scheme. Either slot can stay null.
            String[] tag = new String[2];
            if (item.lat != null && item.lon != null) {
                tag[0] = "name:" + item.lon + ":" + item.lat;
            }
            if (item.scheme != null) {
                tag[1] = item.scheme;
            }
            // The map button is hidden only when both slots are empty.
            if (tag[0] == null && tag[1] == null) {
                bt.setVisibility(View.INVISIBLE);
            } else {
                bt.setVisibility(View.VISIBLE);
                bt.setTag(tag);
            }
            return convertView;
        }
    }

    public static class AdapterCompanyServices extends Adapter {
        public AdapterCompanyServices(ArrayList<DataTypes.DigestPage.DigestItem> _data) {
            super(_data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = Share.main.layoutInflater.inflate(R.layout.list_item_hotpies_services, null);
            }
            DataTypes.DigestPage.DigestItem item = (DataTypes.DigestPage.DigestItem) getItem(position);
            TextView price = (TextView) convertView.findViewById(R.id.list_item_price);
            TextView desc = (TextView) convertView.findViewById(R.id.list_item_desc);
            // The price is shown only when content2 exists; GONE also removes its space from the
            // row.
            if (item.content2 != null) {
                price.setText(Html.fromHtml(item.content2), TextView.BufferType.SPANNABLE);
                // Visibility is changed only when needed, so a row already visible is not touched
                // again.
                if (price.getVisibility() != View.VISIBLE)
                    price.setVisibility(View.VISIBLE);
            } else
                price.setVisibility(View.GONE);
            if (item.content != null)
                desc.setText(Html.fromHtml(item.content), TextView.BufferType.SPANNABLE);
            else
                desc.setText(null);
            return convertView;
        }
    }

    /**
     * Reuses DigestAdapter's image handler: the text view is tagged with the item so the handler's
     * ID check works. The container is tagged too, giving click listeners the item from either
     * view.
     */
    public static class CompanyAdapter extends DigestAdapter {
        public CompanyAdapter(ArrayList<DataTypes.DigestPage.DigestItem> _data) {
            super(_data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = Share.main.layoutInflater.inflate(R.layout.list_item_company, null);
            }
            DataTypes.DigestPage.DigestItem item = (DataTypes.DigestPage.DigestItem) getItem(position);
            TextView tv = (TextView) convertView.findViewById(R.id.list_item_company_content);
            if (item.content != null)
                tv.setText(Html.fromHtml(item.content), TextView.BufferType.SPANNABLE);
            else
                tv.setText(null);
            tv.setTag(item);
            convertView.findViewById(R.id.list_item_company_container).setTag(item);

            RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.list_item_company_rating);
            // content2 is read as the rating value, so "4.5" shows four and a half stars; a
            // non-numeric string throws NumberFormatException.
            if (item.content2 != null && item.content2.length() > 0) {
                ratingBar.setRating(Float.parseFloat(item.content2));
                ratingBar.setVisibility(View.VISIBLE);
            } else
                ratingBar.setVisibility(View.GONE);
            // Both branches drop the previous icon; a recycled row keeps neither its arrow nor its
            // icon.
            if (item.ref != null)
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, Share.getDrawable(R.drawable.selector_pzone_menu_item_arrow), null);
            else
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // The icon is requested only for items with an iconId; it lands on the text view
            // tagged above.
            if (item.iconId != null)
                ImageAsyncLoader.getImage(new DigestAdapter.ImageHandler(tv), new String[]{item.iconId}, Cash.ResourceTypes.icons_big);
            return convertView;
        }

    }
}
