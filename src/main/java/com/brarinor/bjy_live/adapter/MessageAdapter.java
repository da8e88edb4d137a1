/*
 * Shows chat messages from a shared list as rows of item_message. Each row names the sender, or
 * "我" when the sender's user id matches the current user, and adds the private-chat recipient when
 * there is one. Rows for the current user's own messages align to the end, and all other rows
 * align to the start. A long press on a row opens OperateMessageFragment for that row's message.
 */
package com.brarinor.bjy_live.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.brarinor.bjy_live.R;
import com.brarinor.bjy_live.fragment.OperateMessageFragment;

import java.util.List;

/**
 * description 聊天列表的Adapter，长按一条消息打开消息操作
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private Context context;
    private List<IMessageModel> messageList;
    /**
     * May be null, and then isCurrentUser is false for every message, so no row reads "我" or
     * aligns to the end.
     */
    private IUserModel currentUser;

    /**
     * The list is held, not copied; the owner adds to it and calls notifyDataSetChanged.
     */
    public MessageAdapter(Context context, List<IMessageModel> messageList, IUserModel currentUser) {
        this.context = context;
        this.messageList = messageList;
        this.currentUser = currentUser;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        IMessageModel message = messageList.get(position);
        boolean isMine = isCurrentUser(message.getFrom());
        // A message from A to the current user gives "A 私聊 我". A message from the current user to
        // B gives "我 私聊 B".
        String name = isMine ? "我" : message.getFrom().getName();
        if (message.getToUser() != null) {
            name += " 私聊 " + (isCurrentUser(message.getToUser()) ? "我" : message.getToUser().getName());
        }
        holder.userNameTv.setText(name);
        holder.contentTv.setText(message.getContent());
        // 自己的消息靠右显示（item_message 的根布局是竖直的 LinearLayout）
        ((LinearLayout) holder.itemView).setGravity(isMine ? Gravity.END : Gravity.START);
        holder.itemView.setOnLongClickListener(v -> {
            // Casting context to FragmentActivity throws ClassCastException if the adapter was
            // built with any other kind of Context.
            new OperateMessageFragment(message).show(((FragmentActivity) context).getSupportFragmentManager(), "operateMessage");
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return messageList == null ? 0 : messageList.size();
    }

    private boolean isCurrentUser(IUserModel user) {
        // TextUtils.equals counts two null ids as equal, so a sender with no user id matches a
        // current user with no user id.
        return user != null && currentUser != null && TextUtils.equals(user.getUserId(), currentUser.getUserId());
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView userNameTv;
        TextView contentTv;

        MessageViewHolder(View itemView) {
            super(itemView);
            userNameTv = itemView.findViewById(R.id.message_user_name);
            contentTv = itemView.findViewById(R.id.message_content);
        }
    }
}
