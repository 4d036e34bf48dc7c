/*
 * Keeps a set of package-private static slots, typed com.google.a.cy and com.google.a.ei, plus a
 * com.google.a.dj value exposed through getRegistry. None of the fields has an initializer, so
 * each holds null until something writes it. The static block runs once when the class loads. It
 * builds a string array and creates a DescriptorRegistryAssigner. It hands both to
 * com.google.a.dj.a, along with a one-element array holding DescriptorProvider.getDescriptor(). No
 * line in this file writes any field itself, so any value they get comes through that call or
 * other code in the package.
 */
package com.bratano;

/**
 * Holds the descriptor and accessor-table slots of a generated proto file.
 */
public final class DescriptorRegistry {
    /**
     * Returned as is by getRegistry; nothing in this file assigns it, so it stays null until some
     * other code in the package sets it.
     */
    static com.google.a.dj registry;
    
    /**
     * Slots mostly come in pairs, a com.google.a.cy followed by a com.google.a.ei; being
     * package-private and non-final, they can be written by any class in com.bratano, and each
     * reads null until then.
     */
    static com.google.a.cy descriptorSlotA;
    static com.google.a.ei accessorSlotB;
    static com.google.a.cy descriptorSlotC;
    static com.google.a.ei accessorSlotD;
    static com.google.a.cy descriptorSlotE;
    static com.google.a.ei accessorSlotF;
    static com.google.a.cy descriptorSlotG;
    static com.google.a.ei accessorSlotH;
    static com.google.a.cy descriptorSlotI;
    static com.google.a.ei accessorSlotJ;
    static com.google.a.cy descriptorSlotK;
    static com.google.a.ei accessorSlotL;
    static com.google.a.cy descriptorSlotM;
    static com.google.a.ei accessorSlotN;
    static com.google.a.cy descriptorSlotO;
    static com.google.a.ei accessorSlotP;
    static com.google.a.cy descriptorSlotQ;
    static com.google.a.ei accessorSlotR;
    static com.google.a.cy descriptorSlotS;
    static com.google.a.ei accessorSlotT;
    static com.google.a.cy descriptorSlotU;
    static com.google.a.ei accessorSlotV;
    static com.google.a.cy descriptorSlotW;
    static com.google.a.ei accessorSlotX;
    static com.google.a.cy descriptorSlotY;
    static com.google.a.ei accessorSlotZ;
    /**
     * descriptorSlota breaks the pairing, since no com.google.a.ei slot follows it, so anyone
     * matching slots up must not assume strict alternation from here on.
     */
    static com.google.a.cy descriptorSlota;
    static com.google.a.cy descriptorSlotaA;
    static com.google.a.ei accessorSlotaB;
    static com.google.a.cy descriptorSlotaC;
    static com.google.a.ei accessorSlotaD;
    static com.google.a.cy descriptorSlotaE;
    static com.google.a.ei accessorSlotaF;
    static com.google.a.cy descriptorSlotaG;
    static com.google.a.ei accessorSlotaH;
    static com.google.a.cy descriptorSlotaI;
    static com.google.a.ei accessorSlotaJ;
    static com.google.a.cy descriptorSlotaK;
    static com.google.a.ei accessorSlotaL;
    static com.google.a.cy descriptorSlotaM;
    static com.google.a.ei accessorSlotaN;
    static com.google.a.cy descriptorSlotaO;
    static com.google.a.ei accessorSlotaP;
    static com.google.a.cy descriptorSlotaQ;
    static com.google.a.ei accessorSlotaR;
    static com.google.a.cy descriptorSlotaS;
    static com.google.a.ei accessorSlotaT;
    static com.google.a.cy descriptorSlotaU;
    static com.google.a.ei accessorSlotaV;
    static com.google.a.cy descriptorSlotaW;
    static com.google.a.ei accessorSlotaX;
    static com.google.a.cy descriptorSlotaY;
    static com.google.a.ei accessorSlotaZ;
    static com.google.a.cy descriptorSlotaa;
    static com.google.a.ei accessorSlotab;
    static com.google.a.cy descriptorSlotac;
    static com.google.a.ei accessorSlotad;
    static com.google.a.cy descriptorSlotae;
    static com.google.a.ei accessorSlotaf;
    static com.google.a.cy descriptorSlotag;
    static com.google.a.ei accessorSlotah;
    static com.google.a.cy descriptorSlotai;
    static com.google.a.ei accessorSlotaj;
    static com.google.a.cy descriptorSlotak;
    static com.google.a.ei accessorSlotal;
    static com.google.a.cy descriptorSlotam;
    static com.google.a.ei accessorSlotan;
    static com.google.a.cy descriptorSlotao;
    static com.google.a.ei accessorSlotap;
    static com.google.a.cy descriptorSlotaq;
    static com.google.a.ei accessorSlotar;
    static com.google.a.cy descriptorSlotas;
    static com.google.a.ei accessorSlotat;
    static com.google.a.cy descriptorSlotau;
    static com.google.a.ei accessorSlotav;
    static com.google.a.cy descriptorSlotaw;
    static com.google.a.ei accessorSlotax;
    static com.google.a.cy descriptorSlotay;
    static com.google.a.ei accessorSlotaz;
    /**
     * accessorSlotb likewise stands alone, with no com.google.a.cy slot before it.
     */
    static com.google.a.ei accessorSlotb;
    static com.google.a.cy descriptorSlotbA;
    static com.google.a.ei accessorSlotbB;
    static com.google.a.cy descriptorSlotba;
    static com.google.a.ei accessorSlotbb;
    static com.google.a.cy descriptorSlotbc;
    static com.google.a.ei accessorSlotbd;
    static com.google.a.cy descriptorSlotbe;
    static com.google.a.ei accessorSlotbf;
    static com.google.a.cy descriptorSlotbg;
    static com.google.a.ei accessorSlotbh;
    static com.google.a.cy descriptorSlotbi;
    static com.google.a.ei accessorSlotbj;
    static com.google.a.cy descriptorSlotbk;
    static com.google.a.ei accessorSlotbl;
    static com.google.a.cy descriptorSlotbm;
    static com.google.a.ei accessorSlotbn;
    static com.google.a.cy descriptorSlotbo;
    static com.google.a.ei accessorSlotbp;
    static com.google.a.cy descriptorSlotbq;
    static com.google.a.ei accessorSlotbr;
    static com.google.a.cy descriptorSlotbs;
    static com.google.a.ei accessorSlotbt;
    static com.google.a.cy descriptorSlotbu;
    static com.google.a.ei accessorSlotbv;
    static com.google.a.cy descriptorSlotbw;
    static com.google.a.ei accessorSlotbx;
    static com.google.a.cy descriptorSlotby;
    static com.google.a.ei accessorSlotbz;
    static com.google.a.cy descriptorSlotc;
    static com.google.a.ei accessorSlotd;
    static com.google.a.cy descriptorSlote;
    static com.google.a.ei accessorSlotf;
    static com.google.a.cy descriptorSlotg;
    static com.google.a.ei accessorSloth;
    static com.google.a.cy descriptorSloti;
    static com.google.a.ei accessorSlotj;
    static com.google.a.cy descriptorSlotk;
    static com.google.a.ei accessorSlotl;
    static com.google.a.cy descriptorSlotm;
    static com.google.a.ei accessorSlotn;
    static com.google.a.cy descriptorSloto;
    static com.google.a.ei accessorSlotp;
    static com.google.a.cy descriptorSlotq;
    static com.google.a.ei accessorSlotr;
    static com.google.a.cy descriptorSlots;
    static com.google.a.ei accessorSlott;
    static com.google.a.cy descriptorSlotu;
    static com.google.a.ei accessorSlotv;
    static com.google.a.cy descriptorSlotw;
    static com.google.a.ei accessorSlotx;
    static com.google.a.cy descriptorSloty;
    /**
     * The last slot pair; all slots above keep the same package-private static, non-final form.
     */
    static com.google.a.ei accessorSlotz;

    /**
     * Calling this static method first triggers class initialization, so the static block below
     * has already run when it returns; the result is whatever registry holds at that moment, with
     * no null check.
     */
    public static com.google.a.dj getRegistry() {
        return registry;
    }

    static {
        // Descriptor data built against its dependency; the assigner fills in the slots.
        String[] descriptorData = {
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
        };
        // A new assigner is created each time this class initializes, which the JVM does once per
        // class loader.
        DescriptorRegistryAssigner bootHelper = new DescriptorRegistryAssigner();
        // Calling DescriptorProvider.getDescriptor() here forces that class to initialize before
        // this one finishes, and its result is the only element of the second argument's array. If
        // this call throws, class initialization fails with ExceptionInInitializerError, and later
        // uses of DescriptorRegistry then get NoClassDefFoundError.
        com.google.a.dj.a(descriptorData, new com.google.a.dj[] {DescriptorProvider.getDescriptor()}, bootHelper);
    }
}
