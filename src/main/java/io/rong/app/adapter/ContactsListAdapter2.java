/*
 * Binds a list of UserInfos contacts to rows that show a name, phone, portrait, teacher badge and
 * letter header, with chat, call and SMS actions on each row. getView reuses rows through
 * ViewHolder and gets the phone number by dropping the first character of the user id.
 * getSectionForPosition and getPositionForSection together show the letter header only on the
 * first row of each letter. The click handlers compare the row's id with the current user's cid
 * from LemiApp to refuse chatting, calling or texting oneself. call asks for confirmation before
 * dialing.
 */
package io.rong.app.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.activity.ChatActivity;
import io.rong.app.database.UserInfos;

import java.util.ArrayList;
import java.util.List;

public class ContactsListAdapter2 extends BaseAdapter {

    private final String TAG = ContactsListAdapter2.class.getSimpleName();
    private Context context;
    private List<UserInfos> data = new ArrayList<UserInfos>();
    private DisplayImageOptions options;

    public ContactsListAdapter2(Context context, List<UserInfos> data) {
        this.context = context;
        // Keeps the caller's list reference. setData swaps in a new list and redraws the rows.
        this.data = data;
        // The circle displayer draws portraits as round images.
        options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), 0);
    }

    public void setData(List<UserInfos> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered, and its view lookups are cached
        // in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.im_item_mycontact, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_friend);
            holder.friendname = (TextView) convertView.findViewById(R.id.tv_friend);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            holder.teacher_flag = (ImageView) convertView.findViewById(R.id.iv_teacher);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.item_menu_group);
            holder.chatLayout = (LinearLayout) convertView.findViewById(R.id.item_menu_chat_layout);
            holder.callLayout = (LinearLayout) convertView.findViewById(R.id.item_menu_call_layout);
            holder.messageLayout = (LinearLayout) convertView.findViewById(R.id.item_menu_message_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // The whole ImageLoader memory cache is cleared every time a row is recycled.
            ImageLoader.getInstance().clearMemoryCache();
        }
        final String name = data.get(position).getUsername();
        final String cid = data.get(position).getUserid();

        // The menu group is hidden on every bind, so a recycled row always starts with it closed.
        holder.linearLayout.setVisibility(View.GONE);
        holder.chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the id from the tag set during binding, so it reflects whichever contact
                // the row currently shows.
                String friendid = holder.friendname.getTag().toString();
                String friendname = holder.friendname.getText().toString();
                String cidString = LemiApp.getInstance().getCid();
                // Adds a "t" to the user's own cid before comparing. For example, cid "123"
                // becomes "t123", which a friend id "t123" contains, so a toast is shown instead
                // of opening a chat.
                if (!cidString.contains("t")) {
                    cidString = "t" + cidString;
                }
                if (friendid.contains(cidString)) {

                    Toast.makeText(context, "不能与自己聊天~", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("targetId", friendid);
                    intent.putExtra("title", friendname);
                    context.startActivity(intent);
                }
            }
        });
        holder.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check uses the raw cid without the "t" prefix, unlike the chat check.
                if (cid.contains(LemiApp.getInstance().getCid())) {
                    Toast.makeText(context, "不能给自己打电话~", Toast.LENGTH_SHORT).show();
                } else {
                    String phone = cid.substring(1, cid.length());
                    call(phone);
                }
            }
        });
        holder.messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cid.contains(LemiApp.getInstance().getCid())) {
                    Toast.makeText(context, "不能给自己发短信~", Toast.LENGTH_SHORT).show();
                } else {
                    String phone = cid.substring(1, cid.length());
                    sendSMS(phone, "");
                }
            }
        });
        // Drops the first character of the id. For example, "t123" gives "123", which is shown as
        // the phone and used as the name fallback.
        String phone = cid.substring(1, cid.length());
        // A blank name with an id longer than one character shows the phone number in place of the
        // name.
        if (Util.isBlank(name) && cid.length() > 1) {
            holder.friendname.setText(phone);
        } else {
            holder.friendname.setText(name);
        }

        holder.friendname.setTag(cid);

        holder.tv_phone.setText(phone);
        String url = data.get(position).getPortrait();
        // Strings of 10 characters or fewer count as no portrait. Cancelling the pending load
        // stops a slow load for the row's previous contact from landing on this reused view.
        if (url != null && url.length() > 10) {
            ImageLoader.getInstance().displayImage(url, holder.image, options);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.image);
            holder.image.setImageDrawable(null);
        }

        // A friend type of "2" shows the teacher badge, and any other value hides it.
        if ("2".equals(data.get(position).getFriendType())) {
            holder.teacher_flag.setVisibility(View.VISIBLE);
        } else {
            holder.teacher_flag.setVisibility(View.GONE);
        }

        // For example, letter "B" gives section 66. The header shows only if the first row whose
        // upper-cased letter starts with 'B' is this row.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(data.get(position).getLetter());
        } else {
            holder.alpha.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Returns the character code of the first letter, or -1 when the letter is null or empty.
     */
    public int getSectionForPosition(int position) {
        String letter = data.get(position).getLetter() != null ? data.get(position).getLetter() : "";
        if (letter.length() == 0) {
            return -1;
        }
        int firstPinYinAlpha = letter.charAt(0);
        return firstPinYinAlpha;
    }

    /*
   返回第一次出现所选字母section的位置
      */
    @SuppressLint("DefaultLocale")
    public int getPositionForSection(int section) {
        // Scans from the top on every call, so each bound row costs a pass over the list. Rows
        // without a letter are skipped, and -1 means no row matches.
        for (int i = 0; i < getCount(); i++) {
            String letter = data.get(i).getLetter() != null ? data.get(i).getLetter() : "";
            if (letter.length() == 0) {
                continue;
            }
            char firstChar = letter.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Numbers that are null or shorter than 3 characters are ignored. The call starts only after
     * the user confirms and only if CALL_PHONE is granted, otherwise the dialog closes and nothing
     * happens.
     */
    protected void call(final String phone) {
        if (phone == null || phone.length() < 3) {
            return;
        }
        final AlertDialogUtil alertDialogUtil = new AlertDialogUtil(context);
        alertDialogUtil.setTitle("通话");
        alertDialogUtil.setContent("拨打号码 " + phone);
        alertDialogUtil.setConfirmClickListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogUtil.dismiss();
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    context.startActivity(intent);
                }
            }
        });
        alertDialogUtil.setCancelClickListener("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogUtil.cancel();
            }
        });
        alertDialogUtil.show();


    }

    /**
     * Opens a composer addressed to the number with the body pre-filled. The row buttons always
     * pass an empty body.
     */
    public void sendSMS(String phoneNumber, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber)); // 只有短信会响应这个intent
        intent.putExtra("sms_body", message);
        context.startActivity(intent);
    }

    /**
     * Holds the row's child views so getView looks them up only once per inflated row.
     */
    private class ViewHolder {
        public ImageView image;
        public TextView friendname;
        public TextView tv_phone;
        public ImageView teacher_flag;
        public TextView alpha;
        public LinearLayout linearLayout;
        public LinearLayout chatLayout;
        public LinearLayout callLayout;
        public LinearLayout messageLayout;
    }

}
