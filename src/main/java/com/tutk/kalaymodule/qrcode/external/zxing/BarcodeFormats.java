/*
 * Builds three fixed lists of ZXing barcode formats once, when the class is first loaded: one for
 * one-dimensional codes, one for QR codes and one for Data Matrix codes. The vectors are public
 * and static, so a caller picks one as the set of formats a decoder should try.
 */
package com.tutk.kalaymodule.qrcode.external.zxing;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;
import java.util.regex.Pattern;

/**
 * This class contains the supported barcode formats.
 */
public final class BarcodeFormats {

  // ====================================================================================================
  // # Fields
  // ====================================================================================================
  
  /* external */public static final Vector<BarcodeFormat> oneDFormats;
  /* external */public static final Vector<BarcodeFormat> qrCodeFormats;  
  /* external */public static final Vector<BarcodeFormat> dataMatrixFormats;
        
  // ====================================================================================================
  // # Static
  // ====================================================================================================

  static {
    
    Pattern.compile(",");
    // The five retail product symbologies are collected first so that the one-dimensional list can
    // start with them.
    Vector<BarcodeFormat> product = new Vector<BarcodeFormat>(5);
    product.add(BarcodeFormat.UPC_A);
    product.add(BarcodeFormat.UPC_E);
    product.add(BarcodeFormat.EAN_13);
    product.add(BarcodeFormat.EAN_8);
    product.add(BarcodeFormat.RSS_14);

    // Capacity is the five product formats plus the four added below, 5 + 4 = 9, so the vector
    // never has to grow.
    oneDFormats = new Vector<BarcodeFormat>(product.size() + 4);
    oneDFormats.addAll(product);
    oneDFormats.add(BarcodeFormat.CODE_39);
    oneDFormats.add(BarcodeFormat.CODE_93);
    oneDFormats.add(BarcodeFormat.CODE_128);
    oneDFormats.add(BarcodeFormat.ITF);

    // The QR and Data Matrix lists each hold a single format, so each is sized 1.
    qrCodeFormats  = new Vector<BarcodeFormat>(1);
    qrCodeFormats.add(BarcodeFormat.QR_CODE);

    dataMatrixFormats = new Vector<BarcodeFormat>(1);
    dataMatrixFormats.add(BarcodeFormat.DATA_MATRIX);
    
  }

}
