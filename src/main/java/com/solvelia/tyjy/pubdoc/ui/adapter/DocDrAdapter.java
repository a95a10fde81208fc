/*
 * Lists doctors or users from a list supplied through setData, one row each with avatar, nickname,
 * sex, hospital and title. Rows are recycled through a tagged Holder. Tapping a row starts a
 * RongIM private chat with that entry's id and nickname. setData only replaces the list reference,
 * so the caller has to call notifyDataSetChanged for the list to redraw.
 */
package com.solvelia.tyjy.pubdoc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.AllDoctorOrUserInfo;
import com.solvelia.tyjy.pubdoc.ui.widget.CircleImageView;

import io.rong.imkit.RongIM;

import java.util.List;

public class DocDrAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<AllDoctorOrUserInfo> allUserInfos;

    public DocDrAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<AllDoctorOrUserInfo> userInfos) {
        this.allUserInfos = userInfos;
    }

    @Override
    public int getCount() {
        // A null list, as before setData is called, shows no rows.
        return allUserInfos == null ? 0 : allUserInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if(convertView == null){
            holder = new Holder();
            convertView = inflater.inflate(R.layout.activity_txl_list_doc, null);
            holder.doc_image = (CircleImageView) convertView.findViewById(R.id.doc_image);
            holder.doc_name = (TextView) convertView.findViewById(R.id.doc_name);
            holder.doc_sex = (TextView) convertView.findViewById(R.id.doc_sex);
            holder.doc_from = (TextView) convertView.findViewById(R.id.doc_from);
            holder.doc_position = (TextView) convertView.findViewById(R.id.doc_position);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }

        Glide.with(context)
                .load(allUserInfos.get(position).getPicture())
                .thumbnail(0.5f)
                .error(R.drawable.doc_header_null)
                .centerCrop()
                .crossFade()
                .into(holder.doc_image);
        // The nickname is shown trimmed of surrounding whitespace.
        holder.doc_name.setText(allUserInfos.get(position).getNickname().trim());
        // Sex is hidden when it is null or the literal string "null". "1" shows 男, and any other
        // value, such as "0" or "2", shows 女.
        if(allUserInfos.get(position).getSex()!=null&&!"null".equals(allUserInfos.get(position).getSex())){
            if("1".equals(allUserInfos.get(position).getSex())){
                holder.doc_sex.setText("男");
            }else{
                holder.doc_sex.setText("女");
            }
            holder.doc_sex.setVisibility(View.VISIBLE);
        }else{
            holder.doc_sex.setVisibility(View.GONE);
        }

        // Setting empty text when a field is null keeps a recycled row from showing the previous
        // row's hospital or title.
        if(allUserInfos.get(position).getHospital()!=null){
            holder.doc_from.setText("所属医院："+allUserInfos.get(position).getHospital());
        }else{
            holder.doc_from.setText("");
        }

        if(allUserInfos.get(position).getTitle()!=null){
            holder.doc_position.setText(allUserInfos.get(position).getTitle());
        }else{
            holder.doc_position.setText("");
        }


        // A new listener is set on each bind, capturing this row's position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When RongIM has no instance, the click handler throws a RuntimeException instead
                // of opening a chat.
                if(RongIM.getInstance() == null) {
                    throw new RuntimeException("初始化异常");
                }else {
                    // The numeric id is concatenated into a string to serve as the chat target id.
                    RongIM.getInstance().startPrivateChat(context, allUserInfos.get(position).getId()+"", allUserInfos.get(position).getNickname());
                }
            }
        });
        return convertView;
    }


    class Holder{
        CircleImageView doc_image;
        TextView doc_name;
        TextView doc_sex;
        TextView doc_from;
        TextView doc_position;
    }

}
