package e.memeimessage.app.model;

/**
 * A purchase to be logged under PURCHASE_LOG/{uid}.
 */
public class MemeiSubscription {
    private String productId, uid, purchaseToken;

    public MemeiSubscription(String productId, String uid, String purchaseToken) {
        this.productId = productId;
        this.uid = uid;
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getUid() {
        return uid;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
