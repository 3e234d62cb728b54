/*
 * Adapter that turns a list of UserSimpleB users into card views for the CardView stack on the
 * yuanfen page. The a(int, View, ViewGroup) override inflates card_item_layout once per view and
 * caches its children in a CardHolder stored as the view's tag. Later calls on a recycled view
 * only rebind text, visibility, the avatar image and a uid tag. YuanfenWidget relies on two of
 * those results: it reads the CardHolder tag to toggle the love and pass overlay icons, and it
 * reads the avatar's uid tag to know whom to greet.
 */
package com.app.yuanfen;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.base.ImageLoader;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.res.R;
import com.app.widget.CircleImageView;
import com.chiemy.cardview.view.CardView;
import com.chiemy.cardview.view.b_2;

import java.util.Collection;

public class YuanfenCardAdapter extends b_2<UserSimpleB> {

    private Context context;
    private CardView cardView = null;
    private YuanfenPresenter presenter = null;
    private YuanfenView view;
    private ImageLoader imageLoader;

    public YuanfenCardAdapter(Context context, CardView cv,
                              YuanfenPresenter presenter) {
        super(context);
        this.cardView = cv;
        this.context = context;
        this.presenter = presenter;
        // The cast holds because YuanfenPresenter.getIView returns the YuanfenView it was built
        // with. The presenter must already exist when an adapter is made, which is why the widget
        // creates it before initCardView.
        this.view = (YuanfenView) presenter.getIView();

        // Both constructors end here, so every adapter has an image loader before its first bind.
        initImageLoader();
    }

    public YuanfenCardAdapter(Context context,
                              Collection<? extends UserSimpleB> items, CardView cv,
                              YuanfenPresenter presenter) {

        // The widget uses this constructor in showUsers, building a fresh adapter around each new
        // list; the other constructor starts with no items.
        super(context, items);
        this.cardView = cv;
        this.context = context;
        this.presenter = presenter;
        this.view = (YuanfenView) presenter.getIView();

        initImageLoader();
    }

    private void initImageLoader() {
        // Each adapter builds its own loader, constructed with the default avatar drawable.
        imageLoader = new ImageLoader(R.drawable.avatar_default);
    }

    @Override
    protected View a(int position, View convertView, ViewGroup parent) {
        CardHolder holder;
        final UserSimpleB usb = a().get(position);
        // Only a brand-new view is inflated and searched with findViewById. A recycled convertView
        // already carries its CardHolder in the tag, so the lookups run once per view rather than
        // once per bind.
        if (convertView == null) {
            holder = new CardHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.card_item_layout,
                    parent, false);

            holder.nameAge = convertView
                    .findViewById(R.id.txt_name_age);
            holder.location = convertView
                    .findViewById(R.id.txt_location);
            holder.albumCount = convertView
                    .findViewById(R.id.txt_album_count);
            holder.age = convertView.findViewById(R.id.txt_age);
            holder.constellation = convertView
                    .findViewById(R.id.txt_xingzuo);

            holder.job = convertView.findViewById(R.id.txt_job);
            holder.height = convertView.findViewById(R.id.txt_height);
            holder.province = convertView
                    .findViewById(R.id.txt_province);
            holder.vipIcon = convertView.findViewById(R.id.img_vip);
            holder.avatar = convertView
                    .findViewById(R.id.imgView_avatar);
            // This is applied only when the holder is created, so recycled cards keep the setting
            // without repeating it.
            holder.avatar.setRoundSize(15, 15);
            holder.loveIcon = convertView
                    .findViewById(R.id.imageView_love);
            holder.passIcon = convertView
                    .findViewById(R.id.imageView_pass);
            // YuanfenWidget.setCardButtonVisibility also reads this tag, casting it back to
            // CardHolder to reach the overlay icons.
            convertView.setTag(holder);
        } else {
            holder = (CardHolder) convertView.getTag();
        }
        // When the item is null nothing is rebound, and the view is returned with whatever it last
        // showed.
        if (usb != null) {
            holder.nameAge.setText(usb.getNickname() + "  ");
            // The age is followed by the txt_item_age string, for example 25 plus that resource
            // text.
            holder.age.setText(usb.getAge()
                    + context.getResources().getString(R.string.txt_item_age));
            holder.albumCount.setText(usb.getTotal_albums() + "张");// 相册
            // An empty or null constellation shows 未知; otherwise 座 is appended to the value.
            // Occupation below uses the same 未知 fallback but appends nothing.
            holder.constellation
                    .setText(TextUtils.isEmpty(usb.getConstellation()) ? "未知"
                            : usb.getConstellation() + "座");
            holder.job.setText(TextUtils.isEmpty(usb.getOccupation()) ? "未知"
                    : usb.getOccupation());
            holder.height.setText(usb.getHeight() + "cm");
            // Both branches set visibility explicitly, because a recycled view may still be hidden
            // or shown from the previous user. The province and VIP icon below follow the same
            // rule.
            if (TextUtils.isEmpty(usb.getDistance())) {
                holder.location.setVisibility(View.GONE);
            } else {
                holder.location.setVisibility(View.VISIBLE);
                holder.location.setText(usb.getDistance());// 距离
            }
            if (TextUtils.isEmpty(usb.getProvince())) {
                holder.province.setVisibility(View.GONE);
            } else {
                holder.province.setVisibility(View.VISIBLE);
                holder.province.setText(usb.getProvince());// 省市
            }

            if (usb.isVip()) {
                holder.vipIcon.setVisibility(View.VISIBLE);
            } else {
                holder.vipIcon.setVisibility(View.GONE);
            }
            imageLoader.displayImage(usb.getBig_avatar(), holder.avatar);
            // YuanfenWidget.a(View) reads this uid tag to decide whom to greet from a card view.
            holder.avatar.setTag(usb.getUid());
        }
        return convertView;
    }


    /**
     * Holds a card's child views so rebinding skips findViewById. Only the love and pass icons are
     * exposed; this adapter never changes their visibility, and the widget toggles them instead.
     */
    public class CardHolder {
        private TextView nameAge;
        private TextView location;
        private TextView albumCount;
        private TextView age;
        private TextView constellation;
        private TextView job;
        private TextView height;
        private TextView province;
        private ImageView vipIcon;
        private CircleImageView avatar;
        private ImageView loveIcon;
        private ImageView passIcon;

        public ImageView getLoveIcon() {
            return loveIcon;
        }

        public ImageView getPassIcon() {
            return passIcon;
        }

    }
}
