/*
 * Handles the single in-app purchase that removes ads, through the Play Billing library.
 * RealizarCompras and queryPurchases each build and connect a new shared static BillingClient.
 * RealizarCompras fetches the product details and starts the purchase flow, while queryPurchases
 * looks up purchases already made. Both routes end in handlePurchase, which consumes the purchase
 * and, on success, stores "S" under ComproNoADS and refreshes ManejadorADS.ComproNoADS. Comprar
 * and handlePurchase use whichever client was built last, so one of the two setup methods must run
 * first.
 */
package com.drarirex.amcompany.hidecontacts;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorADS;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorPreferences;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class Compras {

    /**
     * Shared by every method; each setup call replaces the listener and client built by the
     * previous one.
     */
    private static PurchasesUpdatedListener purchasesUpdatedListener;
    private static BillingClient billingClient;
    /**
     * The only product id queried for details.
     */
    private static String ITEM_SKU_1 = "no_ads_amcompany_hitcon";
    private static boolean pagoPendiente;
    private static String pagoPendienteSku;
    /**
     * Filled once the details query returns; until then Comprar does nothing.
     */
    private static SkuDetails skuDetails;

    /**
     * Starts the whole purchase: it connects, asks for the product's details and launches the flow
     * with the first result as soon as they arrive, without waiting for a Comprar call. Purchases
     * reported with an OK code go one by one to handlePurchase; cancelled or failed updates are
     * ignored.
     */
    public static void RealizarCompras(Context cont, Activity acti) {

        purchasesUpdatedListener = new PurchasesUpdatedListener() {

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase, cont);
                    }
                }

            }
        };

        // The billing library requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(cont)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();


        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // If setup fails, nothing is queried and skuDetails keeps any earlier value.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e("AMCOMPANY23", "ready:");

                    List<String> skuList = new ArrayList<>();
                    skuList.add(ITEM_SKU_1);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    // Con el detalle del producto se lanza directamente la compra
                                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                        skuDetails = skuDetailsList.get(0);
                                        if (skuDetails != null) {
                                            Log.e("AMCOMPANY23", "Comprar:1");


                                            BillingFlowParams flowParams = null;

                                            flowParams = BillingFlowParams.newBuilder()
                                                    .setSkuDetails(skuDetails)
                                                    .build();
                                            // The outcome of the flow arrives through
                                            // purchasesUpdatedListener, not through this call.
                                            billingClient.launchBillingFlow(acti, flowParams).getResponseCode();
                                        }
                                    }
                                }
                            });

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("AMCOMPANY23", "no read:");
            }

        });
    }

    /**
     * Relaunches the purchase flow with the cached details on the current client; it does nothing
     * until RealizarCompras has received them.
     */
    public static void Comprar(Activity cont) {

        Log.e("AMCOMPANY23", "Comprar:");
        if (skuDetails != null) {
            Log.e("AMCOMPANY23", "Comprar:1");
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            billingClient.launchBillingFlow(cont, flowParams).getResponseCode();

        }

    }

    /**
     * Consumes the purchase rather than only acknowledging it, so Play no longer lists it as owned
     * and the local ComproNoADS value becomes the record of it. The value is saved only when
     * consumption returns OK.
     */
    public static void handlePurchase(Purchase purchase, Context cont) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {


                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    GuardarEstatusDeCompras(cont, "S");
                }
            }
        };


        billingClient.consumeAsync(consumeParams, listener);

    }

    /**
     * Saves the value and reloads it at once, so the in-memory flag matches what is stored.
     */
    private static void GuardarEstatusDeCompras(Context cont, String valor) {
        ManejadorPreferences.GuardarMemoriaVirtual(cont, "ComproNoADS", valor, "ADSPOU");
        CargarEstatusCompra(cont);
    }


    /**
     * Only the exact value "S" sets the flag; a missing entry defaults to "N", so a fresh install
     * reads false.
     */
    public static void CargarEstatusCompra(Context cont) {

        String variableComprobarCompras = ManejadorPreferences.ConsultarMemoriaInterna(cont, "ComproNoADS", "N", "ADSPOU");

        if (variableComprobarCompras.equals("S")) {
            ManejadorADS.ComproNoADS = true;

        } else {
            ManejadorADS.ComproNoADS = false;
        }


    }

    /**
     * Rebuilds the client with a listener that ignores updates. After a successful connection, it
     * checks Play's cached in-app purchases and hands only the first one to handlePurchase. Any
     * exception during setup is swallowed.
     */
    public static void queryPurchases(Activity act, Context cont) {

        try {
            purchasesUpdatedListener = new PurchasesUpdatedListener() {

                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                }
            };

            billingClient = BillingClient.newBuilder(act)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();


            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (billingClient.isReady()) {
                            // This call answers synchronously from the local cache, so it can run
                            // directly inside the setup callback.
                            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                            if (purchasesResult != null && purchasesResult.getPurchasesList().size() > 0) {
                                Purchase purchase = purchasesResult.getPurchasesList().get(0);
                                handlePurchase(purchase, cont);
                            }

                        }


                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }

            });
        } catch (Exception e) {

        }


    }


}
