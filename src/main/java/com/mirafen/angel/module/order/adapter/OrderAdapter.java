/*
 * Shows order records as cards and routes their taps. Each holder scales its text views once, when
 * it is created, by the font scale stored under "text.fontscale". Each bind fills the texts, picks
 * the status button image from the order status, sizes the status and call buttons by the same
 * factor, and wires three taps. Status and card taps only report the adapter position to the
 * listener given to setOnItemClickListener, so that listener must be set before the first tap. The
 * call button dials the shown number itself. The list is kept by reference, so its owner changes
 * it in place and then notifies the adapter.
 */
package com.mirafen.angel.module.order.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mirafen.angel.R;
import com.mirafen.angel.base.BaseApplication;
import com.mirafen.angel.bean.order.OrderListRes;
import com.mirafen.angel.util.PrefsStore;

import java.util.List;

/**
 * 订单列表卡片
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {

    /**
     * This is the same list object the caller passed in, not a copy. Entries the caller adds or
     * clears show up after a notify call.
     */
    private List<OrderListRes.ResultData> orders;
    private Context context;

    private OnItemClickListener itemClickListener;
    public OrderAdapter(List<OrderListRes.ResultData> orders, Context context) {
        this.orders = orders;
        this.context = context;
    }


    @NonNull
    @Override
    public OrderAdapter.OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_order_card, parent, false);
        return new OrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final OrderAdapter.OrderViewHolder holder, final int position) {
        // position indexes orders directly. The listeners below capture the same value, so they
        // report the position as it was at bind time.
        OrderListRes.ResultData item = orders.get(position);
        holder.nameView.setText(item.getOldName());
        holder.timeView.setText(item.getServiceTime());
        holder.addressView.setText(item.getOldAddress());
        // The type line joins the two type names with a hyphen, so "A" and "B" show as "A-B".
        holder.typeView.setText(item.getOrderTypeName() + "-" + item.getOrderTypesName());

        holder.phoneView.setText(item.getOldPhone());

        // 电话按钮
        holder.callButton.setBackgroundResource(R.drawable.call_status);

        // 状态按钮
        switch(item.getOrderStatus()){
            // Status 1 and 2 show start_status: their button signs the order in or finishes it
            // (the lists and the search handle those taps). Any other value shows start_status_off.
            case 1:
            case 2:
                holder.statusButton.setVisibility(View.VISIBLE);
                holder.statusButton.setBackgroundResource(R.drawable.start_status);
                break;
            default:
                holder.statusButton.setVisibility(View.VISIBLE);
                holder.statusButton.setBackgroundResource(R.drawable.start_status_off);
                break;
        }

        final int baseWidth;
        final int baseHeight;

        // Both buttons take the pixel size of the start_status_off image as decoded from
        // resources. They share one base size whichever image the status button shows.
        Bitmap baseBitmap = BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), R.drawable.start_status_off);

        // 按字体缩放比例调整按钮尺寸
        Float fontScaleFactor = PrefsStore.getFloat("text.fontscale", PrefsStore.defaultFactor);

        ViewGroup.LayoutParams statusParams = holder.statusButton.getLayoutParams();

        baseWidth = baseBitmap.getWidth();
        baseHeight = baseBitmap.getHeight();

        // The base size is multiplied by the font scale and rounded to whole pixels. For example,
        // a 50 by 40 image with factor 1.25 gives 62.5 by 50, which rounds to 63 by 50.
        float scaledWidth = baseWidth * fontScaleFactor;
        float scaledHeight = baseHeight * fontScaleFactor;
        statusParams.width = Math.round(scaledWidth);
        statusParams.height = Math.round(scaledHeight);
        holder.statusButton.setLayoutParams(statusParams);

        // Taps go to itemClickListener, which stays null until setOnItemClickListener is called.
        holder.statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               itemClickListener.onStatusClick(position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(position);
            }
        });

        // The call button reuses the status button's scaled size, so both buttons stay the same
        // size.
        ViewGroup.LayoutParams callParams = holder.callButton.getLayoutParams();

        callParams.width = Math.round(scaledWidth);
        callParams.height = Math.round(scaledHeight);
        holder.callButton.setLayoutParams(callParams);

        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The number is read from the bound phone text when the button is tapped, so it
               // matches the card this holder shows at that moment.
               Uri data = Uri.parse("tel:" + holder.phoneView.getText());
               Intent intent = new Intent(Intent.ACTION_CALL, data);
               // 从非 Activity 的 Context 启动需要新任务
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               // ACTION_CALL is started only when CALL_PHONE is granted. Otherwise a toast asks
               // the user to enable the phone permission and nothing is dialled.
               if(ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                   Toast.makeText(context, "没有拨打电话权限，请开启应用的电话权限后重试", Toast.LENGTH_SHORT).show();
               }else{
                   context.getApplicationContext().startActivity(intent);
               }
            }
        });
    }

    /**
     * A null list counts as empty.
     */
    @Override
    public int getItemCount(){ return orders == null ? 0 : orders.size(); }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.itemClickListener = onItemClickListener;
    }


    /**
     * Holds one card's views. Its constructor runs once per inflated card, so the text scaling
     * below happens once per view and is not compounded when a recycled card is bound again.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder{

        private TextView nameView;
        private TextView timeView;
        private TextView addressView;
        private TextView typeView;
        private TextView phoneView;
        private ImageButton statusButton;
        private ImageButton callButton;


        private OrderViewHolder(View v){
            super(v);
            nameView = v.findViewById(R.id.name_id);
            timeView = v.findViewById(R.id.order_time);
            addressView = v.findViewById(R.id.order_address);
            typeView = v.findViewById(R.id.order_type);
            phoneView = v.findViewById(R.id.order_phone);
            statusButton = v.findViewById(R.id.order_status_button);
            callButton = v.findViewById(R.id.order_call_button);




            Float fontScaleFactor = PrefsStore.getFloat("text.fontscale", PrefsStore.defaultFactor);


            // getTextSize returns pixels, so the new size is also set in pixels. For example, 14
            // px with factor 1.2 becomes 16.8 px.
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameView.getTextSize() * fontScaleFactor.floatValue());
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeView.getTextSize() * fontScaleFactor.floatValue());
            addressView.setTextSize(TypedValue.COMPLEX_UNIT_PX, addressView.getTextSize() * fontScaleFactor.floatValue());
            typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typeView.getTextSize() * fontScaleFactor.floatValue());
            phoneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, phoneView.getTextSize() * fontScaleFactor.floatValue());
        }
    }


    /**
     * Both callbacks receive the adapter position of the tapped card, and the owner looks it up in
     * its own list.
     */
    public interface OnItemClickListener{
         void onStatusClick(int position);
         void onItemClick(int position);
    }



}
