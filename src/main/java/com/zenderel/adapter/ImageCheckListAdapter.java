/*
 * Binds a RecyclerView grid of ImageFolderBean entries. Images get a numbered selection badge, and
 * videos (type "2") show their stored duration text and a thumbnail. The selection is the list
 * fetched from ImageSelectObservable.getInstance().getSelectImages() at construction. A select
 * click either removes a bean and renumbers the rest, or checks the cap and appends the bean with
 * the next number. Either way it then reports to the hosting context through OnClickItemListener
 * and rebinds the grid. While anything is selected, every video is dimmed and inert. While nothing
 * is selected, tapping a video opens VideoTailorActivity with its path.
 */
package com.zenderel.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenderel.Bean.ImageFolderBean;
import com.zenderel.R;
import com.zenderel.activity.VideoTailorActivity;
import com.zenderel.util.ImageSelectObservable;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 图片选择Adapter
 */
public class ImageCheckListAdapter extends BaseRecyclerAdapter<ImageFolderBean, RecyclerView.ViewHolder> {

    /**
     * Used for Glide loads, toasts and launching the trimming activity, and cast once to the click
     * listener.
     */
    private Context context;
    /**
     * Ordered selection shared through ImageSelectObservable. After renumbering, index i holds
     * selectPosition i + 1.
     */
    private List<ImageFolderBean> mSelectlist;

    private boolean mIsSelectSingleImge;
    /**
     * The cap used only when num is empty. An add is refused once the size is >= this value.
     */
    private int maxCount; //最大选取图片的数量
    /**
     * It is 0 after an add, and after a removal it is the removed bean's former number. It is
     * passed to setSelectedNum.
     */
    private int positionNO = 0;

    private List<ImageFolderBean> list;

    private OnClickItemListener onClickListener;
    /**
     * Optional decimal string. When non-empty, it replaces maxCount as the cap, and a non-numeric
     * value makes parseInt throw on the first add attempt.
     */
    private String num;

    /**
     * The context must implement OnClickItemListener, or the cast below throws ClassCastException.
     */
    public ImageCheckListAdapter(Context context, List<ImageFolderBean> list, boolean isSelectSingleImge, int maxCount, String num) {
        super(context, list);
        this.mIsSelectSingleImge = isSelectSingleImge;
        this.maxCount = maxCount;
        this.context = context;
        this.list = list;
        this.num = num;
        onClickListener = (OnClickItemListener) context;
        mSelectlist = ImageSelectObservable.getInstance().getSelectImages();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.griditem, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates GridViewHolder.
        GridViewHolder gridViewHolder = (GridViewHolder) holder;
        ImageFolderBean imageFolderBean = list.get(position);
        list.get(position).getPath();
        // Stores the bound position on the bean so that subSelectPosition can notify that row
        // later.
        imageFolderBean.position = gridViewHolder.getAdapterPosition();

        // A null or empty type counts as an image, so the following equals call always sees a
        // non-null type.
        if (TextUtils.isEmpty(list.get(position).type)) {
            Glide.with(context).load(imageFolderBean.path)
                    .into(gridViewHolder.image);
            gridViewHolder.image.setVisibility(View.VISIBLE);
            gridViewHolder.iv_imagevideo.setVisibility(View.GONE);
            gridViewHolder.tv_time.setVisibility(View.GONE);
            gridViewHolder.checked.setVisibility(View.VISIBLE);
            gridViewHolder.iv_imagebg.setVisibility(View.GONE);
            nitifyCheckChanged(gridViewHolder, imageFolderBean);
            setSelectOnClickListener(gridViewHolder.selectView, gridViewHolder.iv_imagebg, gridViewHolder.mCardView, imageFolderBean, gridViewHolder.getAdapterPosition());
            // Both listeners capture the bean and the position as of this bind.
            setOnItemClickListener(gridViewHolder.mCardView,gridViewHolder.checked, gridViewHolder.getAdapterPosition(), imageFolderBean);
        } else if (list.get(position).type.equals("2")) {
            Log.i("aaa", "计时开始====duration" + list.get(position).duration);
            gridViewHolder.tv_time.setVisibility(View.VISIBLE);
            // The duration is shown exactly as stored on the bean, with no parsing and no
            // minimum-length rule.
            gridViewHolder.tv_time.setText(list.get(position).duration);
            gridViewHolder.checked.setVisibility(View.GONE);
            gridViewHolder.iv_imagevideo.setVisibility(View.VISIBLE);
            gridViewHolder.image.setVisibility(View.GONE);
            Glide.with(context).load(imageFolderBean.path)
                    .into(gridViewHolder.iv_imagevideo);
            // A recycled holder may still carry an image's or another video's listeners: drop them.
            gridViewHolder.mCardView.setOnClickListener(null);
            gridViewHolder.selectView.setOnClickListener(null);
            gridViewHolder.selectView.setClickable(false);
            // Any selection dims every video and leaves it with no click action. Only an empty
            // selection makes a video tappable.
            if (mSelectlist.size() > 0) {
                Log.i("aaa", "mSelectlist====size" + mSelectlist.size());
                gridViewHolder.iv_imagebg.setVisibility(View.VISIBLE);
            } else {
                setOnItemVideoClickListener(gridViewHolder.mCardView, gridViewHolder.getAdapterPosition());
                gridViewHolder.iv_imagebg.setVisibility(View.GONE);
            }
        } else {
            // Any other non-empty type is drawn like the empty-type image case.
            Glide.with(context).load(imageFolderBean.path)
                    .into(gridViewHolder.image);
            gridViewHolder.image.setVisibility(View.VISIBLE);
            gridViewHolder.iv_imagevideo.setVisibility(View.GONE);
            gridViewHolder.tv_time.setVisibility(View.GONE);
            gridViewHolder.checked.setVisibility(View.VISIBLE);
            gridViewHolder.iv_imagebg.setVisibility(View.GONE);
            nitifyCheckChanged(gridViewHolder, imageFolderBean);
            setSelectOnClickListener(gridViewHolder.selectView, gridViewHolder.iv_imagebg, gridViewHolder.mCardView, imageFolderBean, gridViewHolder.getAdapterPosition());
            setOnItemClickListener(gridViewHolder.mCardView,gridViewHolder.checked, gridViewHolder.getAdapterPosition(), imageFolderBean);
        }
    }

    /**
     * 单张图片切换
     */
    private void notifyImageChanged(ImageView imageView, ImageFolderBean imageFolderBean) {
        // Center-crops before loading so the image fills the view.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(imageFolderBean.path)
                .into(imageView);
    }

    /**
     * 更新点击状态
     */
    private void nitifyCheckChanged(GridViewHolder holder, ImageFolderBean imageFolderBeans) {

        // INVISIBLE hides the badge but keeps its layout space.
        if (mIsSelectSingleImge) {
            holder.checked.setVisibility(View.INVISIBLE);
        } else {
            // List.contains compares by equals. A selected bean shows its number, for example "2"
            // for the second pick.
            if (mSelectlist.contains(imageFolderBeans)) {
                holder.checked.setEnabled(true);
                holder.checked.setText(String.valueOf(imageFolderBeans.selectPosition));
            } else {
                holder.checked.setEnabled(false);
                holder.checked.setText("");
            }
        }
    }

    /**
     * 选中按钮点击事件
     */
    private void setSelectOnClickListener(final View view, final ImageView imagebg, final View cardView, final ImageFolderBean imageFolderBean, final int position) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                if (mSelectlist.contains(imageFolderBean)) {
                    mSelectlist.remove(imageFolderBean);
                    subSelectPosition();
                    // This is read after renumbering, but the removed bean is no longer in the
                    // list, so it still holds its old number. For example, removing the second of
                    // three gives 2.
                    positionNO = imageFolderBean.selectPosition;
                } else {
                    // num takes precedence. With num "2" and two beans already selected, the toast
                    // shows "您最多可选2张" and the add is refused before any listener call, regardless
                    // of maxCount.
                    if (!TextUtils.isEmpty(num)) {
                        int numint = Integer.parseInt(num);
                        if (mSelectlist.size() >= numint) {
                            Toast.makeText(context, "您最多可选" + numint + "张", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        if (mSelectlist.size() >= maxCount) {
                            Toast.makeText(mContext, "最多选择9张图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    positionNO = 0;
                    mSelectlist.add(imageFolderBean);
                    // The new bean takes the next number, equal to the new size.
                    imageFolderBean.selectPosition = mSelectlist.size();
                    if (ImageCheckListAdapter.this.onClickListener != null) {
                        ImageCheckListAdapter.this.onClickListener.setSelected(position, imageFolderBean, mSelectlist.size());
                    }
                }
                Log.i("aaa", mSelectlist.size() + "mSelectlist===size" + position);
                Log.i("aaa", "num===size" + num);
                // The listener gets 0 after an add and the removed bean's former number after a
                // removal.
                if (positionNO == 0) {
                    if (ImageCheckListAdapter.this.onClickListener != null) {
                        ImageCheckListAdapter.this.onClickListener.setSelectedNum(position, mSelectlist, 0);
                    }
                } else {
                    if (ImageCheckListAdapter.this.onClickListener != null) {
                        ImageCheckListAdapter.this.onClickListener.setSelectedNum(position, mSelectlist, positionNO);
                    }
                }
                notifyItemChanged(position);
                // A full rebind is needed because badge numbers and every video's dimmed state
                // depend on the whole selection.
                notifyDataSetChanged();
            }
        };
        // The toggle is attached to the separate select view passed in.
        view.setOnClickListener(onClickListener);
    }

    /**
     * 视频点击事件
     */
    private void setOnItemVideoClickListener(View view, final int position) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                Log.i("aaa", position + "position===listItems");
                Intent intent = new Intent(context, VideoTailorActivity.class);
                Bundle bundle = new Bundle();
                // Reads the path from list when tapped, using the bind-time position, under the
                // "videoPath" extra.
                bundle.putString("videoPath", list.get(position).getPath());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        };
        view.setOnClickListener(onClickListener);
    }

    /**
     * item 点击事件
     */
    private void setOnItemClickListener(View view, final TextView check, final int position, final ImageFolderBean imageFolderBean) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                Log.i("aaa", position + "position===listItems");
                if (ImageCheckListAdapter.this.onClickListener != null) {
                    // The badge text is passed trimmed: "" when unselected, otherwise the number.
                    // The flag is always 0.
                    ImageCheckListAdapter.this.onClickListener.setItemSelected(position, check.getText().toString().trim(), imageFolderBean, 0);
                }
            }
        };
        view.setOnClickListener(onClickListener);
    }

    /**
     * 重新往 已经选中图片的数组 赋 Item 索引
     */
    private void subSelectPosition() {
        // Renumbers from 1 in list order and notifies each bean's last bound position.
        int len = mSelectlist.size();
        for (int i = 0; i < len; i++) {
            ImageFolderBean image = mSelectlist.get(i);
            image.selectPosition = i + 1;
            notifyItemChanged(image.position);
        }
    }

    private class GridViewHolder extends RecyclerView.ViewHolder {
        public View containerView;
        public TextView checked;
        public TextView selectView;
        public ImageView image, iv_imagevideo, iv_imagebg;
        public TextView tv_time;
        public CardView mCardView;

        public GridViewHolder(View convertView) {
            super(convertView);
            image = convertView.findViewById(R.id.iv_image);
            iv_imagevideo = convertView.findViewById(R.id.iv_imagevideo);
            iv_imagebg = convertView.findViewById(R.id.iv_imagebg);
            checked = convertView.findViewById(R.id.tv_select);
            selectView = convertView.findViewById(R.id.tv_select_v);
            tv_time = convertView.findViewById(R.id.tv_time);
            mCardView = convertView.findViewById(R.id.card_view);
        }
    }

    /**
     * 返回选中的图片
     */
    public List<ImageFolderBean> getSelectlist() {
        // Returns the field itself, so callers see and can change the live selection.
        return mSelectlist;
    }

    /**
     * Implemented by the context passed to the constructor.
     */
    public interface OnClickItemListener {
        void setItemSelected(int position, String tem, ImageFolderBean imageFolderBean, int flag);

        /**
         * Called only after a successful add, with the new size.
         */
        void setSelected(int position, ImageFolderBean imageFolderBean, int selectSize);

        void setSelectedNum(int position, List<ImageFolderBean> selectlist, int positionNO);
    }
}
