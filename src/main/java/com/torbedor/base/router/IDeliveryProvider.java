/*
 * Provider contract for saving a delivered book's id and gender flag, then reporting by book id
 * whether jumping to or opening it succeeded or failed.
 */
package com.torbedor.base.router;

import com.torbedor.router.api.IProvider;

public interface IDeliveryProvider extends IProvider {
    String PATH = "/main/main/DeliveryProviderImpl";

   void saveDeliveryBookInfo(String bookId, Boolean isMale);

   void jumpTOBookSuccess(String bookId);
   void openBookSuccess(String bookId);

   void openBookFail(String bookId, String message, int type);
 }
