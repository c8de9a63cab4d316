/*
 * Gives every caller the same fixed endpoint URL; the blacklist screen posts its request there.
 */
package com.dorvito.cikala.Controller;

public class connection {
   public static String baseurl ()
   {
       String baseurl = "https://shop-api.example/newapi/apifilenew.php";
       return baseurl;
   }
}
