/*
 * Identifies a card network from a full card number. It tests the number against an ordered list
 * of regular expressions, each paired with a network name and a drawable icon. The list is filled
 * once in a static block. Both public lookups use the same index search, so the first matching
 * pattern wins and list order settles overlapping prefixes.
 */
package com.lorvotro.micocacolaandina.utils;

import com.lorvotro.micocacolaandina.R;

import java.util.ArrayList;
import java.util.List;

public class CardType {

    /**
     * Plain holder for one network's name, whole-number pattern and icon resource.
     */
    static class IssuingNetworks {
        IssuingNetworks(String _name,String _regEx, int _resource)
        {
            this.name = _name;
            this.regEx = _regEx;
            this.resource = _resource;
        }

        String name, regEx;
        int resource;
    }

    public static final String VISA = "visa";
    public static final String MASTERCARD = "mastercard";
    public static final String CABAL = "cabal";
    public static final String AMEX = "amex";
    public static final String DISCOVER = "discover";
    public static final String JCB = "jcb";
    public static final String MAESTRO = "maestro";
    public static final String UNION = "union";
    public static final String NARANJA = "naranja";
    public static final String VISAMASTER = "visamaster";
    public static final String BCGLOBAL = "bcglobal";
    public static final String CARTE_BLANCHE_CARD = "Carte Blanche Card";
    public static final String SWITCH = "switch";
    public static final String SOLO = "solo";
    public static final String LASER = "laser";
    public static final String KOREAN = "korean";
    public static final String INSTA = "insta";


    /**
     * Order matters: getCardTypeIndex returns the first entry whose pattern matches. Several name
     * constants, such as VISAMASTER, SOLO or INSTA, have no entry here, so the lookups never
     * return them.
     */
    static List<IssuingNetworks> issuingNetworks = new ArrayList<>();

    static {
        issuingNetworks.add(new IssuingNetworks(VISA,"^4[0-9]{12}(?:[0-9]{3})?$", R.drawable.bt_ic_visa));
        issuingNetworks.add(new IssuingNetworks(MASTERCARD,"^5[1-5][0-9]{14}$", R.drawable.bt_ic_mastercard));
        issuingNetworks.add(new IssuingNetworks(CABAL,"^(6042|6043|6044|6045|6046|5896)[0-9]{12}$", R.drawable.bt_ic_cabal));
        issuingNetworks.add(new IssuingNetworks(AMEX,"^3[47][0-9]{13}$", R.drawable.bt_ic_amex));
        issuingNetworks.add(new IssuingNetworks(DISCOVER,"^65[4-9][0-9]{13}|64[4-9][0-9]{13}|6011[0-9]{12}|(622(?:12[6-9]|1[3-9][0-9]|[2-8][0-9][0-9]|9[01][0-9]|92[0-5])[0-9]{10})$", R.drawable.bt_ic_discover));
        issuingNetworks.add(new IssuingNetworks(JCB,"^(?:2131|1800|35\\d{3})\\d{11}$", R.drawable.bt_ic_jcb));
        issuingNetworks.add(new IssuingNetworks(MAESTRO,"^(5018|5020|5038|6304|6759|6761|6763)[0-9]{8,15}$", R.drawable.bt_ic_maestro));
        issuingNetworks.add(new IssuingNetworks(UNION,"^(62[0-9]{14,17})$", R.drawable.bt_ic_unionpay));
        issuingNetworks.add(new IssuingNetworks(NARANJA,"^589562[0-9]{10}$", R.drawable.bt_ic_naranja));
    }

    /**
     * Scans linearly with String.matches, which must match the whole string. None of the patterns
     * allow spaces or dashes, so the number must be digits only. A null number throws. Returns -1
     * when no pattern matches.
     */
    private static int getCardTypeIndex (String cardNumber)
    {
        int index = -1;
        for (int i = 0; i < issuingNetworks.size(); i++)
        {
            if (cardNumber.matches(issuingNetworks.get(i).regEx))
            {
                index = i;
                break;
            }
        }
        return index;
    }

    public static String getCardType (String cardNumber)
    {
        int index = getCardTypeIndex(cardNumber);
        // Example: "4111111111111111" is a 4 followed by 15 digits, which matches the Visa
        // pattern, so this returns "visa". A number that matches nothing returns null.
        if (index == -1) return null;
        return issuingNetworks.get(index).name;
    }

    public static int getCardTypeDrawable (String cardNumber)
    {
        int index = getCardTypeIndex(cardNumber);
        // Unmatched numbers fall back to the generic unknown icon rather than -1, so callers
        // always get a usable drawable id.
        if (index == -1) return R.drawable.bt_ic_unknown;
        return issuingNetworks.get(index).resource;
    }

}
