/*
 * Dialog fragment that shows a room member's nickname, signature and large avatar, and reports a
 * tap on the mention button to a listener. newInstance stores the profile as a JSON string in the
 * arguments and onCreateView parses it back, so the profile survives the fragment being recreated.
 * The listener lives only in a field, so after recreation it is null and taps are ignored until it
 * is set again.
 */
package lib.kuaizhan.sohu.com.livemodule.live.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;

/**
 * 房间用户信息对话框
 */
public class RoomUserDetailsDialog extends DialogFragment {

    /**
     * Arguments key for the profile JSON; newInstance writes it and onCreateView reads the same
     * key.
     */
    private static final String KEY_USER_INFO = "user_info";

    private UserDetailsDialogListener userDetailsDialogListener;

    public interface UserDetailsDialogListener {
        void onMentionClick(String username);
    }

    public static RoomUserDetailsDialog newInstance(UserOtherInfo userOtherInfo) {
        RoomUserDetailsDialog dialog = new RoomUserDetailsDialog();
        Bundle args = new Bundle();
        args.putString(KEY_USER_INFO, LiveUtils.toJsonObject(userOtherInfo).toString());
        dialog.setArguments(args);
        return dialog;
    }

    public void setUserDetailsDialogListener(UserDetailsDialogListener listener) {
        userDetailsDialogListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_room_user_details, container, false);
        final UserOtherInfo info;
        try {
            // Needs the arguments that newInstance sets; a string that is not valid JSON becomes
            // an unchecked IllegalArgumentException during view creation.
            info = LiveUtils.toObject(new JSONObject(getArguments().getString(KEY_USER_INFO)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        ((TextView) view.findViewById(R.id.user_name)).setText(info.nickyName);
        ((TextView) view.findViewById(R.id.user_signature)).setText(info.signature);
        // With no avatar object, the image view keeps what the layout gives it and Glide is not
        // called.
        if (info.avatar != null) {
            // Glide.with(this) ties the load to the fragment's lifecycle, so the load stops when
            // the fragment goes.
            Glide.with(this).load(info.avatar.large).into((ImageView) view.findViewById(R.id.user_avatar));
        }
        view.findViewById(R.id.user_mention).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userDetailsDialogListener != null) {
                    // Passes the nickname captured when the view was built, not the user id.
                    userDetailsDialogListener.onMentionClick(info.nickyName);
                }
            }
        });
        return view;
    }
}
