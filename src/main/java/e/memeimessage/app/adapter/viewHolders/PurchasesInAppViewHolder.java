/*
 * Shows the signed-in user's credit balance and starts a Google Play purchase of the credits
 * product when the button is tapped. Construction binds the views, fetches the user and auth
 * controllers, then attaches a live database listener to the user's credits node, so the balance
 * label updates whenever that value changes. The click handler reads the product details cached by
 * BillingClientManager and launches the billing flow from the context passed in.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.GooglePlay;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.util.billing.BillingClientManager;

import java.util.ArrayList;
import java.util.Map;

public class PurchasesInAppViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.subscription_current_credits)
    TextView currentCreditBalance;
    @BindView(R.id.subscription_50_credits)
    Button purchaseCreditsButton;

    /**
     * Must be an Activity: it is cast to Activity both for launchBillingFlow and for the error
     * message.
     */
    private Context context;

    // Controllers
    private UserController userController;
    private AuthController authController;

    public PurchasesInAppViewHolder(@NonNull View itemView, Context context) {
        super(itemView);
        // Binding must come first, because initComponent uses the bound button and text view.
        ButterKnife.bind(this , itemView);
        this.context = context;
        initComponent();
    }

    private void initComponent() {

        this.userController = UserController.getInstance();
        this.authController = AuthController.getInstance();

        // Credit text view binder
        attachCreditBalanceListener();

        // Credit button handler
        purchaseCreditsButton.setOnClickListener(v -> {
            Map<String, ProductDetails> productDetails = BillingClientManager.getPurchasableDetails();
            // Product details come from the cache in BillingClientManager; if the credits product
            // is not there, the tap does nothing.
            ProductDetails monthlySubscription = productDetails.get(GooglePlay.MEMI_CREDITS_100_PRODUCT_ID);

            if(monthlySubscription != null) {
                ArrayList<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
                params.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(monthlySubscription).build());

                // The user's UID is attached as both the account id and the profile id of the
                // purchase.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(authController.getUID())
                        .setObfuscatedProfileId(authController.getUID())
                        .setProductDetailsParamsList(params).build();

                BillingResult responseCode = BillingClientManager.getBillingClient().launchBillingFlow((Activity) context,flowParams);
                // 0 is BillingResponseCode.OK; any other code means the purchase screen did not
                // open, and the user is told so.
                if(responseCode.getResponseCode() != 0) {
                    Notifier.showMessage("Couldn't launch billing flow", false, (Activity) context);

                }



            }
        });
    }

    private void attachCreditBalanceListener() {
        // keepSynced keeps a local copy of the credits node current; the value listener fires once
        // with the current value and again on each change.
        userController.getCurrentUserRef().child("credits").keepSynced(true);
        userController.getCurrentUserRef().child("credits").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing credits node shows "0" instead of leaving the label blank.
                if(snapshot.exists()) {
                    Integer creditBalance = snapshot.getValue(Integer.class);
                    currentCreditBalance.setText(""+ creditBalance);
                } else {
                    currentCreditBalance.setText("0");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
