/*
 * Renders a list of plugin manifests in a RecyclerView, one text row per manifest, with the values
 * after the name and version keys tinted. The list comes from the constructor or from
 * prependPlugins, and getItemCount sizes the list from it. onCreateViewHolder inflates a row, and
 * onBindViewHolder fills it from the manifest's toString text through highlightField. A row click
 * hands its manifest to the optional listener.
 */
package com.torbedor.ireadercartoon.dg.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.ireadercartoon.R;
import com.torbedor.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class PluginsInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored as given, not copied, so prependPlugins inserts into the same list object the caller
     * passed in.
     */
    public List<Plug_Manifest> plugins;//data
    public LayoutInflater inflater;

    public OnPluginClickListener listener;// can null.

    public PluginsInfoAdapter(Context context, List<Plug_Manifest> plugins, OnPluginClickListener listener) {
        this.plugins = plugins;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * 在列表开头插入数据.
     */
    public void prependPlugins(List<Plug_Manifest> plugins) {
        if (this.plugins == null) {
            this.plugins = new ArrayList<>();
        }
        if (plugins != null && plugins.size() > 0) {
            // Inserting at index 0 keeps the given order ahead of the old items: existing [C] plus
            // [A, B] becomes [A, B, C].
            this.plugins.addAll(0, plugins);
            // A full refresh is used because every existing row shifts position and the last-row
            // divider may move.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return this.plugins == null ? 0 : this.plugins.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < 0 || this.plugins.size() <= position) {//避免越界
            return;
        }
        final Plug_Manifest plugin = this.plugins.get(position);

        if (holder instanceof PluginsInfoViewHolder && plugin != null) {

            // The tinting only works if toString yields JSON-like text with quoted "name" and
            // "version" keys.
            String text = plugin.toString();
            SpannableStringBuilder builder = new SpannableStringBuilder(text);

            highlightField("\"name\":", builder, text);
            highlightField("\"version\":", builder, text);

            PluginsInfoViewHolder viewHolder = (PluginsInfoViewHolder) holder;
            viewHolder.textView.setText(builder);
            // The listener is read at click time, so a null listener makes the click do nothing.
            viewHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPluginClick(plugin);
                    }
                }
            });
            // The last row hides its divider; INVISIBLE keeps its space so row heights stay equal.
            viewHolder.dividerView.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * 给到对应的字体加颜色
     */
    private void highlightField(String label, SpannableStringBuilder builder, String text) {
        // For {"name":"abc","version":3}, the label "name": is found at 1 with length 7, so start
        // is 8 and the comma at 13 gives end 13. The span is [8,13), which covers "abc" with its
        // quotes.
        int start = text.indexOf(label) + label.length();
        int end = text.indexOf(",", start);
        // A last field with no trailing comma is tinted up to the end of the text, including any
        // closing brace.
        end = end == -1 ? text.length() : end;
        // The color is resolved from the application context on each call, so no Context has to be
        // held here.
        ForegroundColorSpan nameSpan = new ForegroundColorSpan(ContextUtils.getContext().getColor(R.color.color_FFE8554D));
        builder.setSpan(nameSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself, while parent
        // still supplies the layout params.
        return new PluginsInfoViewHolder(inflater.inflate(R.layout.item_plugins_info_layout, parent, false));
    }

    //----------------------------------------------adapter中的PluginsInfoViewHolder--------------------------------------------

    public static class PluginsInfoViewHolder extends RecyclerView.ViewHolder {
        //控件
        public View rootView;
        public TextView textView;
        public View dividerView;// 分割线

        /**
         * The child views are looked up once here so binding does not search the row again.
         */
        public PluginsInfoViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            textView = itemView.findViewById(R.id.ipil_text_view);
            dividerView = itemView.findViewById(R.id.ipil_divider);
        }
    }

    public interface OnPluginClickListener {
        void onPluginClick(Plug_Manifest plugin);
    }
}
