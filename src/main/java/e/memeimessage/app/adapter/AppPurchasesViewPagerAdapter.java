/*
 * Backs a two-page pager: position 0 shows the subscriptions page and position 1 the in-app
 * purchases page. Each page has its own view holder built with the stored context.
 * onBindViewHolder does nothing, so everything a page shows is set up when its holder is
 * constructed.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.viewHolders.PurchasesInAppViewHolder;
import e.memeimessage.app.adapter.viewHolders.PurchasesSubscriptionViewHolder;

public class AppPurchasesViewPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * View-type codes returned by getItemViewType and read by onCreateViewHolder.
     */
    int PurchaseTypeSubscription = 1;
    int PurchaseTypeInApp = 2;

    public AppPurchasesViewPagerAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than in-app falls through to the subscription page below.
        if (viewType == PurchaseTypeInApp) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.page_purchase_in_app, parent, false);

            RecyclerView.ViewHolder viewHolder = new PurchasesInAppViewHolder(view, context);
            return viewHolder;
        }


        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.page_purchase_subscriptions, parent, false);


        RecyclerView.ViewHolder viewHolder = new PurchasesSubscriptionViewHolder(view, context);
        return viewHolder;

    }

    @Override
    public int getItemViewType(int position) {

        // Position 1 maps to in-app; every other position, which with a count of 2 means only 0,
        // maps to subscriptions.
        if (position == 1) return PurchaseTypeInApp;
        else return PurchaseTypeSubscription;
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }


}
