/*
 * Each method forwards its arguments unchanged to the DeliveryManager static for the matching
 * step: saved delivery data, jump to the book, open success and open failure.
 */
package o0;

import com.torbedor.base.router.IDeliveryProvider;
import com.torbedor.ireadercartoon.delivery.DeliveryManager;

/**
 * The main module's delivery service (route /main/main/DeliveryProviderImpl): the reader plugin
 * reports here how opening the delivered book went, and DeliveryManager records it.
 */
public class DeliveryProviderImpl implements IDeliveryProvider {

    @Override
    public void saveDeliveryBookInfo(String bookId, Boolean isMale) {
        DeliveryManager.saveDeliveryData(bookId, isMale);
    }

    @Override
    public void jumpTOBookSuccess(String bookId) {
        DeliveryManager.jumpToBookSuccess(bookId);
    }

    @Override
    public void openBookSuccess(String bookId) {
        DeliveryManager.openSuccess(bookId);
    }

    @Override
    public void openBookFail(String bookId, String message, int type) {
        DeliveryManager.openBookFail(bookId, message, type);
    }
}
