/*
 * Declares 312 int constants named INDEX_n, each between 0 and 66, and 135 int arrays named
 * ATTRS_n that hold hexadecimal ids. All of them sit in a final class that cannot be instantiated.
 * No method here reads them or pairs an index with an array. A caller that uses an INDEX value as
 * an array position must use it with the array it was built for, because the same id sits at
 * different positions in different arrays and many INDEX values repeat. The INDEX values are
 * compile-time constants that get copied into callers, while the arrays are built once, when the
 * class is first initialized, and every reader shares them.
 */
package app.styleable;

/**
 * Styleable attribute indices and the attribute id arrays they index into.
 */
public final class StyleableAttrs {


    /**
     * Each INDEX_n is a constant variable in the Java sense, because it is public static final int
     * with a literal initializer. The compiler copies its value into every class that reads it.
     * Changing a number here has no effect on already-compiled callers until they are recompiled.
     * Reading only these constants also does not trigger initialization of this class, so the
     * arrays further down are not built by such reads.
     */
    public static final int INDEX_1 = 8;
    public static final int INDEX_2 = 6;
    /**
     * Zero is in range for every ATTRS array except ATTRS_4, which is empty. Reading ATTRS_4 at
     * position 0 throws ArrayIndexOutOfBoundsException like any other position would.
     */
    public static final int INDEX_3 = 0;
    public static final int INDEX_4 = 12;
    /**
     * A position of 21 needs an array of at least 22 entries. ATTRS_1 has 29 entries, so
     * ATTRS_1[21] yields 0x7F030324. ATTRS_5 has only 6 entries, so ATTRS_5[21] throws
     * ArrayIndexOutOfBoundsException. Java checks the bound on every access, so a mismatched
     * pairing fails at run time rather than at compile time.
     */
    public static final int INDEX_5 = 21;
    public static final int INDEX_6 = 9;
    public static final int INDEX_7 = 7;
    public static final int INDEX_8 = 13;
    public static final int INDEX_9 = 22;
    public static final int INDEX_10 = 10;
    /**
     * INDEX_11 holds 8, the same value as INDEX_1, and several other pairs also repeat, such as
     * INDEX_6 and INDEX_15, which are both 9. The number alone therefore does not tell which
     * constant produced it. A switch with two of these as case labels does not compile, because
     * equal constant case labels are rejected.
     */
    public static final int INDEX_11 = 8;
    public static final int INDEX_12 = 14;
    public static final int INDEX_13 = 23;
    public static final int INDEX_14 = 11;
    public static final int INDEX_15 = 9;
    public static final int INDEX_16 = 15;
    public static final int INDEX_17 = 24;
    /**
     * This is the second constant equal to 0, after INDEX_3. More zeros follow, such as INDEX_28,
     * INDEX_29 and INDEX_39. Each of them names the first slot of whichever array it is used with.
     */
    public static final int INDEX_18 = 0;
    public static final int INDEX_19 = 12;
    public static final int INDEX_20 = 16;
    public static final int INDEX_21 = 25;
    public static final int INDEX_22 = 1;
    public static final int INDEX_23 = 13;
    public static final int INDEX_24 = 17;
    public static final int INDEX_25 = 26;
    public static final int INDEX_26 = 2;
    public static final int INDEX_27 = 14;
    public static final int INDEX_28 = 0;
    public static final int INDEX_29 = 0;
    public static final int INDEX_30 = 18;
    public static final int INDEX_31 = 27;
    public static final int INDEX_32 = 3;
    public static final int INDEX_33 = 15;
    public static final int INDEX_34 = 1;
    public static final int INDEX_35 = 19;
    public static final int INDEX_36 = 28;
    public static final int INDEX_37 = 4;
    public static final int INDEX_38 = 16;
    public static final int INDEX_39 = 0;
    public static final int INDEX_40 = 2;
    public static final int INDEX_41 = 20;
    public static final int INDEX_42 = 29;
    public static final int INDEX_43 = 5;
    public static final int INDEX_44 = 17;
    public static final int INDEX_45 = 1;
    public static final int INDEX_46 = 0;
    public static final int INDEX_47 = 21;
    /**
     * A position of 30 needs at least 31 entries. ATTRS_1 has 29, so this value is out of range
     * there, while ATTRS_18 or ATTRS_35, each with over a hundred entries, accept it.
     */
    public static final int INDEX_48 = 30;
    public static final int INDEX_49 = 6;
    public static final int INDEX_50 = 18;
    public static final int INDEX_51 = 2;
    public static final int INDEX_52 = 1;
    public static final int INDEX_53 = 22;
    public static final int INDEX_54 = 31;
    public static final int INDEX_55 = 7;
    public static final int INDEX_56 = 19;
    public static final int INDEX_57 = 3;
    public static final int INDEX_58 = 0;
    public static final int INDEX_59 = 2;
    public static final int INDEX_60 = 23;
    public static final int INDEX_61 = 32;
    public static final int INDEX_62 = 8;
    public static final int INDEX_63 = 20;
    public static final int INDEX_64 = 0;
    public static final int INDEX_65 = 1;
    public static final int INDEX_66 = 3;
    public static final int INDEX_67 = 24;
    public static final int INDEX_68 = 33;
    public static final int INDEX_69 = 9;
    public static final int INDEX_70 = 21;
    public static final int INDEX_71 = 1;
    public static final int INDEX_72 = 0;
    public static final int INDEX_73 = 4;
    public static final int INDEX_74 = 25;
    public static final int INDEX_75 = 34;
    public static final int INDEX_76 = 10;
    public static final int INDEX_77 = 22;
    public static final int INDEX_78 = 1;
    public static final int INDEX_79 = 0;
    public static final int INDEX_80 = 5;
    public static final int INDEX_81 = 35;
    public static final int INDEX_82 = 11;
    public static final int INDEX_83 = 23;
    public static final int INDEX_84 = 0;
    public static final int INDEX_85 = 2;
    public static final int INDEX_86 = 1;
    public static final int INDEX_87 = 6;
    public static final int INDEX_88 = 0;
    public static final int INDEX_89 = 36;
    public static final int INDEX_90 = 24;
    public static final int INDEX_91 = 1;
    public static final int INDEX_92 = 3;
    public static final int INDEX_93 = 7;
    public static final int INDEX_94 = 1;
    /**
     * A position of 37 lies beyond most arrays below. ATTRS_26 has 42 entries and accepts it, but
     * ATTRS_23 with 22 entries does not.
     */
    public static final int INDEX_95 = 37;
    public static final int INDEX_96 = 25;
    public static final int INDEX_97 = 2;
    public static final int INDEX_98 = 4;
    public static final int INDEX_99 = 0;
    public static final int INDEX_100 = 8;
    public static final int INDEX_101 = 2;
    public static final int INDEX_102 = 38;
    public static final int INDEX_103 = 26;
    public static final int INDEX_104 = 3;
    public static final int INDEX_105 = 5;
    public static final int INDEX_106 = 1;
    public static final int INDEX_107 = 9;
    public static final int INDEX_108 = 3;
    public static final int INDEX_109 = 39;
    public static final int INDEX_110 = 27;
    public static final int INDEX_111 = 4;
    public static final int INDEX_112 = 6;
    public static final int INDEX_113 = 2;
    public static final int INDEX_114 = 4;
    public static final int INDEX_115 = 40;
    public static final int INDEX_116 = 0;
    public static final int INDEX_117 = 28;
    public static final int INDEX_118 = 5;
    public static final int INDEX_119 = 7;
    public static final int INDEX_120 = 5;
    public static final int INDEX_121 = 41;
    public static final int INDEX_122 = 1;
    public static final int INDEX_123 = 29;
    public static final int INDEX_124 = 6;
    public static final int INDEX_125 = 8;
    public static final int INDEX_126 = 0;
    public static final int INDEX_127 = 6;
    public static final int INDEX_128 = 42;
    public static final int INDEX_129 = 2;
    public static final int INDEX_130 = 30;
    public static final int INDEX_131 = 7;
    public static final int INDEX_132 = 9;
    public static final int INDEX_133 = 1;
    public static final int INDEX_134 = 7;
    public static final int INDEX_135 = 43;
    public static final int INDEX_136 = 3;
    public static final int INDEX_137 = 31;
    public static final int INDEX_138 = 8;
    public static final int INDEX_139 = 10;
    public static final int INDEX_140 = 2;
    public static final int INDEX_141 = 0;
    public static final int INDEX_142 = 8;
    public static final int INDEX_143 = 44;
    public static final int INDEX_144 = 4;
    public static final int INDEX_145 = 32;
    public static final int INDEX_146 = 9;
    public static final int INDEX_147 = 11;
    public static final int INDEX_148 = 1;
    public static final int INDEX_149 = 9;
    public static final int INDEX_150 = 45;
    public static final int INDEX_151 = 5;
    public static final int INDEX_152 = 33;
    public static final int INDEX_153 = 10;
    public static final int INDEX_154 = 12;
    public static final int INDEX_155 = 0;
    public static final int INDEX_156 = 2;
    public static final int INDEX_157 = 10;
    public static final int INDEX_158 = 46;
    public static final int INDEX_159 = 6;
    public static final int INDEX_160 = 34;
    public static final int INDEX_161 = 11;
    public static final int INDEX_162 = 13;
    public static final int INDEX_163 = 1;
    public static final int INDEX_164 = 3;
    public static final int INDEX_165 = 12;
    public static final int INDEX_166 = 47;
    public static final int INDEX_167 = 7;
    public static final int INDEX_168 = 35;
    public static final int INDEX_169 = 12;
    public static final int INDEX_170 = 14;
    public static final int INDEX_171 = 4;
    public static final int INDEX_172 = 14;
    public static final int INDEX_173 = 48;
    public static final int INDEX_174 = 8;
    public static final int INDEX_175 = 36;
    public static final int INDEX_176 = 15;
    public static final int INDEX_177 = 15;
    public static final int INDEX_178 = 0;
    public static final int INDEX_179 = 5;
    public static final int INDEX_180 = 49;
    public static final int INDEX_181 = 9;
    public static final int INDEX_182 = 37;
    public static final int INDEX_183 = 16;
    public static final int INDEX_184 = 16;
    public static final int INDEX_185 = 1;
    public static final int INDEX_186 = 6;
    public static final int INDEX_187 = 0;
    public static final int INDEX_188 = 50;
    public static final int INDEX_189 = 10;
    public static final int INDEX_190 = 39;
    public static final int INDEX_191 = 19;
    public static final int INDEX_192 = 2;
    public static final int INDEX_193 = 7;
    public static final int INDEX_194 = 51;
    public static final int INDEX_195 = 11;
    public static final int INDEX_196 = 40;
    public static final int INDEX_197 = 0;
    public static final int INDEX_198 = 20;
    public static final int INDEX_199 = 3;
    public static final int INDEX_200 = 0;
    public static final int INDEX_201 = 52;
    public static final int INDEX_202 = 12;
    public static final int INDEX_203 = 41;
    public static final int INDEX_204 = 4;
    public static final int INDEX_205 = 1;
    public static final int INDEX_206 = 53;
    public static final int INDEX_207 = 13;
    public static final int INDEX_208 = 0;
    public static final int INDEX_209 = 0;
    public static final int INDEX_210 = 2;
    public static final int INDEX_211 = 54;
    public static final int INDEX_212 = 14;
    public static final int INDEX_213 = 0;
    public static final int INDEX_214 = 1;
    public static final int INDEX_215 = 1;
    public static final int INDEX_216 = 3;
    public static final int INDEX_217 = 55;
    public static final int INDEX_218 = 15;
    public static final int INDEX_219 = 1;
    public static final int INDEX_220 = 2;
    public static final int INDEX_221 = 4;
    public static final int INDEX_222 = 56;
    public static final int INDEX_223 = 16;
    public static final int INDEX_224 = 2;
    public static final int INDEX_225 = 5;
    public static final int INDEX_226 = 59;
    public static final int INDEX_227 = 0;
    public static final int INDEX_228 = 17;
    public static final int INDEX_229 = 3;
    public static final int INDEX_230 = 1;
    public static final int INDEX_231 = 6;
    public static final int INDEX_232 = 60;
    public static final int INDEX_233 = 1;
    public static final int INDEX_234 = 18;
    public static final int INDEX_235 = 4;
    public static final int INDEX_236 = 0;
    public static final int INDEX_237 = 2;
    public static final int INDEX_238 = 7;
    public static final int INDEX_239 = 61;
    public static final int INDEX_240 = 2;
    public static final int INDEX_241 = 19;
    public static final int INDEX_242 = 5;
    public static final int INDEX_243 = 1;
    public static final int INDEX_244 = 3;
    public static final int INDEX_245 = 8;
    public static final int INDEX_246 = 62;
    public static final int INDEX_247 = 3;
    public static final int INDEX_248 = 20;
    public static final int INDEX_249 = 6;
    public static final int INDEX_250 = 2;
    public static final int INDEX_251 = 4;
    public static final int INDEX_252 = 0;
    public static final int INDEX_253 = 9;
    public static final int INDEX_254 = 63;
    public static final int INDEX_255 = 4;
    public static final int INDEX_256 = 6;
    public static final int INDEX_257 = 1;
    public static final int INDEX_258 = 10;
    public static final int INDEX_259 = 64;
    public static final int INDEX_260 = 5;
    public static final int INDEX_261 = 7;
    public static final int INDEX_262 = 2;
    public static final int INDEX_263 = 11;
    public static final int INDEX_264 = 65;
    public static final int INDEX_265 = 6;
    public static final int INDEX_266 = 0;
    public static final int INDEX_267 = 8;
    public static final int INDEX_268 = 3;
    public static final int INDEX_269 = 12;
    /**
     * At 66 this is the largest INDEX value, so it needs an array of at least 67 entries.
     * ATTRS_125 has exactly 67 entries, so against it position 66 reaches the last element,
     * 0x7F0303CD, and position 67 would throw ArrayIndexOutOfBoundsException. ATTRS_63, with 77
     * entries, also accepts it.
     */
    public static final int INDEX_270 = 66;
    public static final int INDEX_271 = 7;
    public static final int INDEX_272 = 0;
    public static final int INDEX_273 = 1;
    public static final int INDEX_274 = 9;
    public static final int INDEX_275 = 4;
    public static final int INDEX_276 = 13;
    public static final int INDEX_277 = 1;
    public static final int INDEX_278 = 5;
    public static final int INDEX_279 = 14;
    public static final int INDEX_280 = 0;
    public static final int INDEX_281 = 2;
    public static final int INDEX_282 = 0;
    public static final int INDEX_283 = 0;
    public static final int INDEX_284 = 6;
    public static final int INDEX_285 = 15;
    public static final int INDEX_286 = 1;
    public static final int INDEX_287 = 0;
    public static final int INDEX_288 = 3;
    public static final int INDEX_289 = 1;
    public static final int INDEX_290 = 1;
    public static final int INDEX_291 = 7;
    public static final int INDEX_292 = 16;
    public static final int INDEX_293 = 2;
    public static final int INDEX_294 = 1;
    public static final int INDEX_295 = 4;
    public static final int INDEX_296 = 2;
    public static final int INDEX_297 = 2;
    public static final int INDEX_298 = 8;
    public static final int INDEX_299 = 17;
    public static final int INDEX_300 = 2;
    public static final int INDEX_301 = 5;
    public static final int INDEX_302 = 3;
    public static final int INDEX_303 = 9;
    public static final int INDEX_304 = 18;
    public static final int INDEX_305 = 6;
    public static final int INDEX_306 = 4;
    public static final int INDEX_307 = 10;
    public static final int INDEX_308 = 19;
    public static final int INDEX_309 = 7;
    public static final int INDEX_310 = 5;
    public static final int INDEX_311 = 11;
    /**
     * The list ends at INDEX_312, whose value 20 is in range only for arrays of at least 21
     * entries. ATTRS_59 and ATTRS_61 have exactly 21 entries each.
     */
    public static final int INDEX_312 = 20;

    /**
     * Being private, this constructor is the only one, so no other class can create an instance.
     * Because the class is also final, it cannot be subclassed, and its members are reached only
     * statically.
     */
    private StyleableAttrs() {
    }

    /**
     * The arrays are not constant variables, so the first read of any of them triggers class
     * initialization. That step runs all 135 initializers in textual order. None of them refers to
     * another, so reordering them does not change any contents. final fixes only the reference, so
     * a write to an element is seen by every reader of that array. ATTRS_1 has 29 ascending
     * entries, valid positions 0 to 28, and position 12 holds 0x7F030178.
     */
    public static final int[] ATTRS_1 = new int[]{0x7F030042, 0x7F030049, 0x7F03004A,
            0x7F03011B, 0x7F03011C, 0x7F03011D, 0x7F03011E, 0x7F03011F, 0x7F030120, 0x7F030146,
            0x7F030157, 0x7F030158, 0x7F030178, 0x7F0301E0, 0x7F0301E7, 0x7F0301ED, 0x7F0301EE,
            0x7F0301F2, 0x7F030205, 0x7F03021A, 0x7F0302AB, 0x7F030324, 0x7F030355, 0x7F03035C,
            0x7F03035D, 0x7F0303C6, 0x7F0303CA, 0x7F030448, 0x7F030455};
    /**
     * This array holds a single entry, so only position 0 is valid. The same id is also the first
     * entry of ATTRS_40, ATTRS_65 and ATTRS_96, but those are separate array objects, so writing
     * to one leaves the others unchanged.
     */
    public static final int[] ATTRS_2 = new int[]{0x010100B3};
    public static final int[] ATTRS_3 = new int[]{0x0101013F};
    /**
     * An empty array has length 0. A loop over it runs zero times, and any indexed read, including
     * position 0, throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] ATTRS_4 = new int[]{};
    /**
     * ATTRS_5 has 6 entries, and five of them also occur in ATTRS_1, at other positions. For
     * example, 0x7F0303CA is at position 4 here but at position 26 in ATTRS_1. The one entry not
     * in ATTRS_1 is 0x7F0300DA.
     */
    public static final int[] ATTRS_5 = new int[]{0x7F030042, 0x7F030049, 0x7F0300DA,
            0x7F0301E0, 0x7F0303CA, 0x7F030455};
    public static final int[] ATTRS_6 = new int[]{0x7F03018E, 0x7F03020B};
    /**
     * Every id written in these arrays has a first byte of at most 0x7F, so none is negative as a
     * Java int. Ids starting 0x0101 therefore sort numerically before those starting 0x7F03, as in
     * this array's first entry.
     */
    public static final int[] ATTRS_7 = new int[]{0x010100F2, 0x7F030080, 0x7F030081,
            0x7F03029F, 0x7F0302A0, 0x7F030320, 0x7F030396, 0x7F03039B};
    /**
     * ATTRS_8 has the same six values in the same order as ATTRS_116, but the two fields are
     * distinct objects. == between them is false and Arrays.equals is true.
     */
    public static final int[] ATTRS_8 = new int[]{0x0101011C, 0x01010194, 0x01010195,
            0x01010196, 0x0101030C, 0x0101030D};
    /**
     * 0x01010199 is at position 1 here, at position 0 in ATTRS_10 and at position 0 in ATTRS_117.
     * The same id therefore needs a different position in each array.
     */
    public static final int[] ATTRS_9 = new int[]{0x010100D0, 0x01010199};
    public static final int[] ATTRS_10 = new int[]{0x01010199, 0x01010449, 0x0101044A,
            0x0101044B};
    /**
     * ATTRS_11 has 8 entries and places 0x7F030178 at position 3. The same id is at position 12 in
     * ATTRS_1, 0 in ATTRS_43 and 1 in ATTRS_44.
     */
    public static final int[] ATTRS_11 = new int[]{0x010100D4, 0x0101048F, 0x01010540,
            0x7F030178, 0x7F03018F, 0x7F030295, 0x7F030296, 0x7F0303BC};
    public static final int[] ATTRS_12 = new int[]{0x7F0303B6, 0x7F0303B7, 0x7F0303B9,
            0x7F0303BA};
    public static final int[] ATTRS_13 = new int[]{0x7F03028F, 0x7F030290, 0x7F030291};
    public static final int[] ATTRS_14 = new int[]{0x01010119, 0x7F0303AD, 0x7F030446,
            0x7F030447};
    public static final int[] ATTRS_15 = new int[]{0x01010142, 0x7F030442, 0x7F030443,
            0x7F030444};
    public static final int[] ATTRS_16 = new int[]{0x01010034, 0x0101016D, 0x0101016E,
            0x0101016F, 0x01010170, 0x01010392, 0x01010393};
    /**
     * ATTRS_17 has 22 entries, valid positions 0 to 21. Its last four ids, 0x7F0301CB, 0x7F0301D4,
     * 0x7F0303F3 and 0x7F03042A, are at positions 16, 17, 20 and 21. In ATTRS_123 the same four
     * ids are at positions 12 to 15.
     */
    public static final int[] ATTRS_17 = new int[]{0x01010034, 0x7F03003C, 0x7F03003D,
            0x7F03003E, 0x7F03003F, 0x7F030040, 0x7F030165, 0x7F030166, 0x7F030167, 0x7F030168,
            0x7F03016A, 0x7F03016B, 0x7F03016C, 0x7F03016D, 0x7F03017C, 0x7F0301AC, 0x7F0301CB,
            0x7F0301D4, 0x7F030234, 0x7F030298, 0x7F0303F3, 0x7F03042A};
    /**
     * With over a hundred entries, this array accepts every INDEX value, since none exceeds 66.
     * The first two entries begin with 0x0101 and the rest with 0x7F03, so the values ascend.
     */
    public static final int[] ATTRS_18 = new int[]{0x01010057, 0x010100AE, 0x7F030002,
            0x7F030003, 0x7F030004, 0x7F030005, 0x7F030006, 0x7F030007, 0x7F030008, 0x7F030009,
            0x7F03000A, 0x7F03000B, 0x7F03000C, 0x7F03000D, 0x7F03000E, 0x7F030010, 0x7F030011,
            0x7F030012, 0x7F030013, 0x7F030014, 0x7F030015, 0x7F030016, 0x7F030017, 0x7F030018,
            0x7F030019, 0x7F03001A, 0x7F03001B, 0x7F03001C, 0x7F03001D, 0x7F03001E, 0x7F03001F,
            0x7F030020, 0x7F030021, 0x7F030022, 0x7F030026, 0x7F030027, 0x7F030028, 0x7F030029,
            0x7F03002A, 0x7F03003B, 0x7F030066, 0x7F030079, 0x7F03007A, 0x7F03007B, 0x7F03007C,
            0x7F03007D, 0x7F030083, 0x7F030084, 0x7F0300A5, 0x7F0300AF, 0x7F0300E7, 0x7F0300E8,
            0x7F0300E9, 0x7F0300EB, 0x7F0300EC, 0x7F0300ED, 0x7F0300EE, 0x7F0300FF, 0x7F030101,
            0x7F03010C, 0x7F03012A, 0x7F030154, 0x7F030155, 0x7F030156, 0x7F03015A, 0x7F03015F,
            0x7F030171, 0x7F030172, 0x7F030175, 0x7F030176, 0x7F030177, 0x7F0301ED, 0x7F0301FF,
            0x7F03029B, 0x7F03029C, 0x7F03029D, 0x7F03029E, 0x7F0302A1, 0x7F0302A2, 0x7F0302A3,
            0x7F0302A4, 0x7F0302A5, 0x7F0302A6, 0x7F0302A7, 0x7F0302A8, 0x7F0302A9, 0x7F03033E,
            0x7F03033F, 0x7F030340, 0x7F030354, 0x7F030356, 0x7F030364, 0x7F030366, 0x7F030367,
            0x7F030368, 0x7F030382, 0x7F030383, 0x7F030384, 0x7F030385, 0x7F0303A5, 0x7F0303A6,
            0x7F0303D1, 0x7F03040A, 0x7F03040C, 0x7F03040D, 0x7F03040E, 0x7F030410, 0x7F030411,
            0x7F030412, 0x7F030413, 0x7F03041E, 0x7F03041F, 0x7F030457, 0x7F030458, 0x7F03045A,
            0x7F03045B, 0x7F030486, 0x7F030494, 0x7F030495, 0x7F030496, 0x7F030497, 0x7F030498,
            0x7F030499, 0x7F03049A, 0x7F03049B, 0x7F03049C, 0x7F03049D};
    /**
     * ATTRS_19 has 12 entries, so positions 0 to 11 are valid. Any INDEX value of 12 or more, such
     * as INDEX_4, is out of range for it.
     */
    public static final int[] ATTRS_19 = new int[]{0x7F030043, 0x7F03004D, 0x7F03004E,
            0x7F030050, 0x7F030051, 0x7F030052, 0x7F0301EF, 0x7F0301F0, 0x7F0302DD, 0x7F03032A,
            0x7F030484, 0x7F030485};
    public static final int[] ATTRS_20 = new int[]{0x01010139, 0x7F0301E5, 0x7F030206,
            0x7F0302E8, 0x7F03038F, 0x7F030391, 0x7F030464, 0x7F030467, 0x7F030469};
    public static final int[] ATTRS_21 = new int[]{0x7F03004B, 0x7F030178, 0x7F0301A0,
            0x7F0301A1, 0x7F0301A2, 0x7F0301A3, 0x7F0301A4, 0x7F0301E8, 0x7F030323, 0x7F030337,
            0x7F030339, 0x7F03033A};
    public static final int[] ATTRS_22 = new int[]{0x01010140, 0x7F030214};
    /**
     * ATTRS_23 has 22 entries. Its first three start with 0x0101, so the first 0x7F03 id,
     * 0x7F03004B, sits at position 3.
     */
    public static final int[] ATTRS_23 = new int[]{0x0101011F, 0x01010120, 0x01010440, 0x7F03004B,
            0x7F030059, 0x7F03005A, 0x7F03005B, 0x7F03005C, 0x7F03005D, 0x7F03005F, 0x7F030060,
            0x7F030061, 0x7F0301DA, 0x7F0302B2, 0x7F0302B3, 0x7F0302B4, 0x7F030337, 0x7F030339,
            0x7F03033A, 0x7F03033D, 0x7F030389, 0x7F03038C};
    public static final int[] ATTRS_24 = new int[]{0x7F03002C};
    /**
     * ATTRS_25 has 13 entries and includes 0x7F030121, 0x7F030122, 0x7F030124, 0x7F030125 and
     * 0x7F030127, but not 0x7F030123 or 0x7F030126. ATTRS_110 holds all seven of 0x7F030121 to
     * 0x7F030127 at positions 0 to 6. As a worked case, 0x7F030124 is at position 10 here and at
     * position 3 in ATTRS_110.
     */
    public static final int[] ATTRS_25 = new int[]{0x0101013F, 0x01010140, 0x7F03008E,
            0x7F03008F, 0x7F030090, 0x7F030092, 0x7F030093, 0x7F030094, 0x7F030121, 0x7F030122,
            0x7F030124, 0x7F030125, 0x7F030127};
    public static final int[] ATTRS_26 = new int[]{0x01010034, 0x01010095, 0x01010098,
            0x010100AB, 0x0101011F, 0x0101014F, 0x010101E5, 0x7F0300A8, 0x7F0300A9, 0x7F0300AD,
            0x7F0300AE, 0x7F0300B0, 0x7F0300B1, 0x7F0300B2, 0x7F0300B4, 0x7F0300B5, 0x7F0300B6,
            0x7F0300B7, 0x7F0300B8, 0x7F0300B9, 0x7F0300BA, 0x7F0300BF, 0x7F0300C0, 0x7F0300C1,
            0x7F0300C3, 0x7F0300D3, 0x7F0300D4, 0x7F0300D5, 0x7F0300D6, 0x7F0300D7, 0x7F0300D8,
            0x7F0300D9, 0x7F030186, 0x7F0301E6, 0x7F0301F3, 0x7F0301F7, 0x7F030374, 0x7F030389,
            0x7F03038C, 0x7F030393, 0x7F030420, 0x7F03042F};
    /**
     * ATTRS_27 has 7 entries. Its ids 0x7F030386 and 0x7F03039D also appear in ATTRS_72, at
     * positions 1 and 2 there instead of 4 and 6 here.
     */
    public static final int[] ATTRS_27 = new int[]{0x7F0300A7, 0x7F0300BB, 0x7F0300BC,
            0x7F0300BD, 0x7F030386, 0x7F03039C, 0x7F03039D};
    public static final int[] ATTRS_28 = new int[]{0x7F030207, 0x7F030209, 0x7F03020A};
    public static final int[] ATTRS_29 = new int[]{0x7F0300CF, 0x7F0300D2};
    public static final int[] ATTRS_30 = new int[]{0x7F0300D0, 0x7F0302D1, 0x7F030387};
    public static final int[] ATTRS_31 = new int[]{0x7F0300DE, 0x7F0300DF, 0x7F0300E0,
            0x7F030128, 0x7F030191, 0x7F030192, 0x7F030193, 0x7F030194, 0x7F030195, 0x7F030196,
            0x7F030197, 0x7F030198, 0x7F03019F, 0x7F0301D6, 0x7F0302E0, 0x7F03037D, 0x7F03037F,
            0x7F0303BD, 0x7F030448, 0x7F03044A, 0x7F03044B, 0x7F030452, 0x7F030456};
    public static final int[] ATTRS_32 = new int[]{0x7F030242, 0x7F030243};
    public static final int[] ATTRS_33 = new int[]{0x010101A5, 0x0101031F, 0x01010647,
            0x7F03002D, 0x7F030230};
    public static final int[] ATTRS_34 = new int[]{0x01010107, 0x7F03007E, 0x7F030085,
            0x7F030086};
    /**
     * ATTRS_35, ATTRS_36 and ATTRS_38 share a long run beginning at 0x7F030247, but the runs are
     * not identical. ATTRS_38 leaves out 0x7F030259 and 0x7F030270, and each of the three adds ids
     * the others lack. Positions in one therefore do not carry over to another.
     */
    public static final int[] ATTRS_35 = new int[]{0x010100C4, 0x010100D0, 0x010100DC,
            0x010100F4, 0x010100F5, 0x010100F7, 0x010100F8, 0x010100F9, 0x010100FA, 0x0101011F,
            0x01010120, 0x0101013F, 0x01010140, 0x0101031F, 0x01010320, 0x01010321, 0x01010322,
            0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327, 0x01010328, 0x010103B5,
            0x010103B6, 0x010103FA, 0x01010440, 0x7F030031, 0x7F030032, 0x7F030054, 0x7F030055,
            0x7F030056, 0x7F0300A1, 0x7F030116, 0x7F030117, 0x7F030164, 0x7F0301B7, 0x7F0301B8,
            0x7F0301B9, 0x7F0301BA, 0x7F0301BB, 0x7F0301BC, 0x7F0301BD, 0x7F0301BE, 0x7F0301BF,
            0x7F0301C0, 0x7F0301C1, 0x7F0301C2, 0x7F0301C3, 0x7F0301C5, 0x7F0301C6, 0x7F0301C7,
            0x7F0301C8, 0x7F0301C9, 0x7F0301DC, 0x7F030247, 0x7F030248, 0x7F030249, 0x7F03024A,
            0x7F03024B, 0x7F03024C, 0x7F03024D, 0x7F03024E, 0x7F03024F, 0x7F030250, 0x7F030251,
            0x7F030252, 0x7F030253, 0x7F030254, 0x7F030255, 0x7F030256, 0x7F030257, 0x7F030258,
            0x7F030259, 0x7F03025A, 0x7F03025B, 0x7F03025C, 0x7F03025D, 0x7F03025E, 0x7F03025F,
            0x7F030260, 0x7F030261, 0x7F030262, 0x7F030263, 0x7F030264, 0x7F030265, 0x7F030266,
            0x7F030267, 0x7F030268, 0x7F030269, 0x7F03026A, 0x7F03026B, 0x7F03026C, 0x7F03026D,
            0x7F03026E, 0x7F03026F, 0x7F030270, 0x7F030271, 0x7F030272, 0x7F030273, 0x7F030274,
            0x7F030276, 0x7F030277, 0x7F030278, 0x7F030279, 0x7F03027A, 0x7F03027B, 0x7F03027C,
            0x7F03027D, 0x7F03027E, 0x7F030283, 0x7F030293, 0x7F03031A, 0x7F03031B, 0x7F030346,
            0x7F03034D, 0x7F030352, 0x7F03035E, 0x7F03035F, 0x7F030360, 0x7F03046C, 0x7F03046E,
            0x7F030470, 0x7F03048B};
    public static final int[] ATTRS_36 = new int[]{0x010100C4, 0x010100D5, 0x010100D6,
            0x010100D7, 0x010100D8, 0x010100D9, 0x010100DC, 0x010100F4, 0x010100F5, 0x010100F6,
            0x010100F7, 0x010100F8, 0x010100F9, 0x010100FA, 0x0101011F, 0x01010120, 0x0101013F,
            0x01010140, 0x010103B3, 0x010103B4, 0x010103B5, 0x010103B6, 0x01010440, 0x0101053B,
            0x0101053C, 0x7F030054, 0x7F030055, 0x7F030056, 0x7F0300A1, 0x7F0300C7, 0x7F0300C8,
            0x7F0300C9, 0x7F0300CA, 0x7F0300CB, 0x7F030113, 0x7F030116, 0x7F030117, 0x7F0301B7,
            0x7F0301B8, 0x7F0301B9, 0x7F0301BA, 0x7F0301BB, 0x7F0301BC, 0x7F0301BD, 0x7F0301BE,
            0x7F0301BF, 0x7F0301C0, 0x7F0301C1, 0x7F0301C2, 0x7F0301C3, 0x7F0301C5, 0x7F0301C6,
            0x7F0301C7, 0x7F0301C8, 0x7F0301C9, 0x7F0301DC, 0x7F03023B, 0x7F030247, 0x7F030248,
            0x7F030249, 0x7F03024A, 0x7F03024B, 0x7F03024C, 0x7F03024D, 0x7F03024E, 0x7F03024F,
            0x7F030250, 0x7F030251, 0x7F030252, 0x7F030253, 0x7F030254, 0x7F030255, 0x7F030256,
            0x7F030257, 0x7F030258, 0x7F030259, 0x7F03025A, 0x7F03025B, 0x7F03025C, 0x7F03025D,
            0x7F03025E, 0x7F03025F, 0x7F030260, 0x7F030261, 0x7F030262, 0x7F030263, 0x7F030264,
            0x7F030265, 0x7F030266, 0x7F030267, 0x7F030268, 0x7F030269, 0x7F03026A, 0x7F03026B,
            0x7F03026C, 0x7F03026D, 0x7F03026E, 0x7F03026F, 0x7F030270, 0x7F030271, 0x7F030272,
            0x7F030273, 0x7F030274, 0x7F030276, 0x7F030277, 0x7F030278, 0x7F030279, 0x7F03027A,
            0x7F03027B, 0x7F03027C, 0x7F03027D, 0x7F03027E, 0x7F030283, 0x7F03028B, 0x7F030293};
    public static final int[] ATTRS_37 = new int[]{0x7F030119, 0x7F030351};
    /**
     * In ATTRS_38, 0x7F030258 is followed directly by 0x7F03025A, and 0x7F03026F by 0x7F030271.
     * Each shared id after one of these points sits one position earlier than it would if the run
     * were unbroken.
     */
    public static final int[] ATTRS_38 = new int[]{0x010100C4, 0x010100D0, 0x010100DC,
            0x010100F4, 0x010100F5, 0x010100F7, 0x010100F8, 0x010100F9, 0x010100FA, 0x0101011F,
            0x01010120, 0x0101013F, 0x01010140, 0x010101B5, 0x010101B6, 0x0101031F, 0x01010320,
            0x01010321, 0x01010322, 0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327,
            0x01010328, 0x010103B5, 0x010103B6, 0x010103FA, 0x01010440, 0x7F030031, 0x7F030032,
            0x7F030054, 0x7F030055, 0x7F030056, 0x7F0300A1, 0x7F030112, 0x7F030116, 0x7F030117,
            0x7F030153, 0x7F030164, 0x7F0301B7, 0x7F0301B8, 0x7F0301B9, 0x7F0301BA, 0x7F0301BB,
            0x7F0301BC, 0x7F0301BD, 0x7F0301BE, 0x7F0301BF, 0x7F0301C0, 0x7F0301C1, 0x7F0301C2,
            0x7F0301C3, 0x7F0301C5, 0x7F0301C6, 0x7F0301C7, 0x7F0301C8, 0x7F0301C9, 0x7F0301DC,
            0x7F030247, 0x7F030248, 0x7F030249, 0x7F03024A, 0x7F03024B, 0x7F03024C, 0x7F03024D,
            0x7F03024E, 0x7F03024F, 0x7F030250, 0x7F030251, 0x7F030252, 0x7F030253, 0x7F030254,
            0x7F030255, 0x7F030256, 0x7F030257, 0x7F030258, 0x7F03025A, 0x7F03025B, 0x7F03025C,
            0x7F03025D, 0x7F03025E, 0x7F03025F, 0x7F030260, 0x7F030261, 0x7F030262, 0x7F030263,
            0x7F030264, 0x7F030265, 0x7F030266, 0x7F030267, 0x7F030268, 0x7F030269, 0x7F03026A,
            0x7F03026B, 0x7F03026C, 0x7F03026D, 0x7F03026E, 0x7F03026F, 0x7F030271, 0x7F030272,
            0x7F030273, 0x7F030274, 0x7F030276, 0x7F030277, 0x7F030278, 0x7F030279, 0x7F03027A,
            0x7F03027B, 0x7F03027C, 0x7F03027D, 0x7F03027E, 0x7F030283, 0x7F030293, 0x7F03031A,
            0x7F03031B, 0x7F030346, 0x7F03034D, 0x7F030352, 0x7F030360, 0x7F03046E, 0x7F030470};
    public static final int[] ATTRS_39 = new int[]{0x7F03022F, 0x7F0303BB};
    public static final int[] ATTRS_40 = new int[]{0x010100B3, 0x7F03023E, 0x7F03023F,
            0x7F030241, 0x7F030275, 0x7F030281, 0x7F030282};
    public static final int[] ATTRS_41 = new int[]{0x7F030039, 0x7F030140, 0x7F030141,
            0x7F030142, 0x7F030143, 0x7F030144, 0x7F030145, 0x7F030147, 0x7F030148, 0x7F030149,
            0x7F0302E6};
    public static final int[] ATTRS_42 = new int[]{0x7F030037, 0x7F030038, 0x7F030053,
            0x7F0300E6, 0x7F030169, 0x7F0301D9, 0x7F0303A4, 0x7F030436};
    /**
     * This single-entry array holds only 0x7F030178, at position 0. ATTRS_44 on the next line
     * holds the same id at position 1.
     */
    public static final int[] ATTRS_43 = new int[]{0x7F030178};
    public static final int[] ATTRS_44 = new int[]{0x7F0300DD, 0x7F030178, 0x7F030199,
            0x7F0301E6, 0x7F030393, 0x7F030398};
    public static final int[] ATTRS_45 = new int[]{0x7F030057, 0x7F030058};
    public static final int[] ATTRS_46 = new int[]{0x0101000E, 0x7F03004B, 0x7F03004C,
            0x7F030065, 0x7F030178, 0x7F030186, 0x7F0301A5, 0x7F0301A6, 0x7F0301E6, 0x7F0301F1,
            0x7F0302DF, 0x7F03035B, 0x7F030374, 0x7F030389, 0x7F03038C, 0x7F030393, 0x7F03047F};
    /**
     * ATTRS_47 holds only the first entry of ATTRS_45, so position 0 gives 0x7F030057 in both,
     * while position 1 exists only in ATTRS_45.
     */
    public static final int[] ATTRS_47 = new int[]{0x7F030057};
    public static final int[] ATTRS_48 = new int[]{0x7F030225, 0x7F030299};
    public static final int[] ATTRS_49 = new int[]{0x7F0301CC, 0x7F0301CD, 0x7F0301CE,
            0x7F0301CF, 0x7F0301D0, 0x7F0301D1, 0x7F0301D2};
    public static final int[] ATTRS_50 = new int[]{0x01010532, 0x01010533, 0x0101053F,
            0x0101056F, 0x01010570, 0x7F0301CA, 0x7F0301D3, 0x7F0301D4, 0x7F0301D5,
            0x7F030475};
    public static final int[] ATTRS_51 = new int[]{0x01010109, 0x01010200, 0x7F0301D7};
    public static final int[] ATTRS_52 = new int[]{0x01010003, 0x010100D0, 0x010100D1};
    /**
     * ATTRS_53 is ATTRS_52 without 0x010100D0. As a result, 0x010100D1 moves from position 2 in
     * ATTRS_52 to position 1 here.
     */
    public static final int[] ATTRS_53 = new int[]{0x01010003, 0x010100D1};
    public static final int[] ATTRS_54 = new int[]{0x0101019D, 0x0101019E, 0x010101A1,
            0x010101A2, 0x010101A3, 0x010101A4, 0x01010201, 0x0101020B, 0x01010510, 0x01010511,
            0x01010512, 0x01010513};
    public static final int[] ATTRS_55 = new int[]{0x010101A5, 0x01010514};
    public static final int[] ATTRS_56 = new int[]{0x7F03002F, 0x7F030062, 0x7F030078,
            0x7F030129, 0x7F03013D, 0x7F030200, 0x7F030201, 0x7F030202, 0x7F030203, 0x7F030335,
            0x7F030376, 0x7F030377, 0x7F03037A, 0x7F03048D};
    public static final int[] ATTRS_57 = new int[]{0x7F0302B2, 0x7F0302B3, 0x7F0302B4,
            0x7F030337, 0x7F030339, 0x7F03033A, 0x7F03033D};
    public static final int[] ATTRS_58 = new int[]{0x0101031F, 0x01010320, 0x01010321,
            0x01010322, 0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327, 0x01010328,
            0x010103FA, 0x01010440, 0x7F03013F, 0x7F0301D8, 0x7F03031A, 0x7F03031C, 0x7F03046C,
            0x7F03046E, 0x7F030470};
    /**
     * ATTRS_59 and ATTRS_61 both have 21 entries and match in their first 16. ATTRS_59 then holds
     * 0x7F03048F to 0x7F030493 at positions 16 to 20, while ATTRS_61 holds 0x7F03048E to
     * 0x7F030492 there. For example, 0x7F03048F is at position 16 here and at position 17 in
     * ATTRS_61.
     */
    public static final int[] ATTRS_59 = new int[]{0x0101031F, 0x01010322, 0x01010323,
            0x01010324, 0x01010325, 0x01010326, 0x01010327, 0x01010328, 0x010103FA, 0x01010440,
            0x7F03013F, 0x7F0301D8, 0x7F03031A, 0x7F03031C, 0x7F03046E, 0x7F030470, 0x7F03048F,
            0x7F030490, 0x7F030491, 0x7F030492, 0x7F030493};
    public static final int[] ATTRS_60 = new int[]{0x7F03013F, 0x7F030164, 0x7F0301D8,
            0x7F03022D, 0x7F03031C, 0x7F030346, 0x7F030348, 0x7F030349, 0x7F03034A, 0x7F03034B,
            0x7F03039E, 0x7F03046E};
    public static final int[] ATTRS_61 = new int[]{0x0101031F, 0x01010322, 0x01010323,
            0x01010324, 0x01010325, 0x01010326, 0x01010327, 0x01010328, 0x010103FA, 0x01010440,
            0x7F03013F, 0x7F0301D8, 0x7F03031A, 0x7F03031C, 0x7F03046E, 0x7F030470, 0x7F03048E,
            0x7F03048F, 0x7F030490, 0x7F030491, 0x7F030492};
    public static final int[] ATTRS_62 = new int[]{0x7F0301D8, 0x7F03031C, 0x7F03031D,
            0x7F03031E, 0x7F03032C, 0x7F03032E, 0x7F03032F, 0x7F030472, 0x7F030473, 0x7F030474,
            0x7F030488, 0x7F030489, 0x7F03048A};
    /**
     * ATTRS_63 has 77 entries, enough for every INDEX value, up to and including 66.
     */
    public static final int[] ATTRS_63 = new int[]{0x010100C4, 0x010100F4, 0x010100F5,
            0x010100F7, 0x010100F8, 0x010100F9, 0x010100FA, 0x010103B5, 0x010103B6, 0x7F030054,
            0x7F030055, 0x7F030056, 0x7F0300A1, 0x7F030116, 0x7F030117, 0x7F0301DC, 0x7F030247,
            0x7F030248, 0x7F030249, 0x7F03024A, 0x7F03024B, 0x7F03024C, 0x7F03024D, 0x7F03024E,
            0x7F03024F, 0x7F030250, 0x7F030251, 0x7F030252, 0x7F030253, 0x7F030254, 0x7F030255,
            0x7F030256, 0x7F030257, 0x7F030258, 0x7F030259, 0x7F03025A, 0x7F03025B, 0x7F03025C,
            0x7F03025D, 0x7F03025E, 0x7F03025F, 0x7F030260, 0x7F030261, 0x7F030262, 0x7F030263,
            0x7F030264, 0x7F030265, 0x7F030266, 0x7F030267, 0x7F030268, 0x7F03026A, 0x7F03026B,
            0x7F03026C, 0x7F03026D, 0x7F03026E, 0x7F03026F, 0x7F030270, 0x7F030271, 0x7F030272,
            0x7F030273, 0x7F030274, 0x7F030276, 0x7F030277, 0x7F030278, 0x7F030279, 0x7F03027A,
            0x7F03027B, 0x7F03027C, 0x7F03027D, 0x7F03027E, 0x7F030283, 0x7F030293, 0x7F0302DE,
            0x7F0302E2, 0x7F0302E7, 0x7F0302EB};
    public static final int[] ATTRS_64 = new int[]{0x010100AF, 0x010100C4, 0x01010126,
            0x01010127, 0x01010128, 0x7F030158, 0x7F03015D, 0x7F0302E3, 0x7F030392};
    public static final int[] ATTRS_65 = new int[]{0x010100B3, 0x010100F4, 0x010100F5,
            0x01010181};
    public static final int[] ATTRS_66 = new int[]{0x7F030204, 0x7F030208};
    public static final int[] ATTRS_67 = new int[]{0x010102AC, 0x010102AD};
    public static final int[] ATTRS_68 = new int[]{0x7F030044, 0x7F030045, 0x7F030046,
            0x7F030047};
    public static final int[] ATTRS_69 = new int[]{0x7F0302B5, 0x7F0302B6, 0x7F0302B7,
            0x7F0302B8, 0x7F0302B9, 0x7F0302BA};
    public static final int[] ATTRS_70 = new int[]{0x01010220, 0x0101048C, 0x7F030399,
            0x7F03039A};
    public static final int[] ATTRS_71 = new int[]{0x010100D4, 0x010101B7, 0x010101B8,
            0x010101B9, 0x010101BA, 0x010101E5, 0x7F03004B, 0x7F03004C, 0x7F030131, 0x7F030178,
            0x7F0301F2, 0x7F0301F4, 0x7F0301F5, 0x7F0301F6, 0x7F0301F8, 0x7F0301F9, 0x7F030374,
            0x7F030389, 0x7F03038C, 0x7F0303BE, 0x7F0303BF};
    public static final int[] ATTRS_72 = new int[]{0x7F0300A6, 0x7F030386, 0x7F03039D};
    public static final int[] ATTRS_73 = new int[]{0x0101020D, 0x7F03014A, 0x7F03014B,
            0x7F03014C, 0x7F03014D, 0x7F030329, 0x7F030365, 0x7F03049E, 0x7F03049F, 0x7F0304A0};
    public static final int[] ATTRS_74 = new int[]{0x010101B7, 0x010101B8, 0x010101B9,
            0x010101BA, 0x7F030212, 0x7F03021E, 0x7F03021F, 0x7F030226, 0x7F030227, 0x7F03022B};
    public static final int[] ATTRS_75 = new int[]{0x010101E5, 0x7F030091, 0x7F0300A8,
            0x7F0300AA, 0x7F0300AB, 0x7F0300AC, 0x7F0300AD, 0x7F030374, 0x7F030389, 0x7F03038C,
            0x7F0303B8, 0x7F0303BE, 0x7F0303BF};
    public static final int[] ATTRS_76 = new int[]{0x7F030085, 0x7F0300A0, 0x7F030481};
    public static final int[] ATTRS_77 = new int[]{0x7F030159, 0x7F03015B, 0x7F03015C,
            0x7F03015E, 0x7F030235};
    /**
     * 0x7F030481 is at position 2 in ATTRS_76, position 1 here and position 0 in ATTRS_120. An
     * index chosen for one of these three returns a different id in the other two.
     */
    public static final int[] ATTRS_78 = new int[]{0x7F030085, 0x7F030481};
    public static final int[] ATTRS_79 = new int[]{0x7F030389, 0x7F03038C};
    /**
     * ATTRS_80 and ATTRS_81 differ only in their first entry, so positions 1 and 2 give the same
     * ids in both.
     */
    public static final int[] ATTRS_80 = new int[]{0x010104B6, 0x0101057F, 0x7F030298};
    public static final int[] ATTRS_81 = new int[]{0x01010034, 0x0101057F, 0x7F030298};
    public static final int[] ATTRS_82 = new int[]{0x7F0300D1, 0x7F03022E};
    public static final int[] ATTRS_83 = new int[]{0x7F0302AC, 0x7F0302AE, 0x7F030323,
            0x7F0303C7, 0x7F030449};
    public static final int[] ATTRS_84 = new int[]{0x0101000E, 0x010100D0, 0x01010194,
            0x010101DE, 0x010101DF, 0x010101E0};
    /**
     * ATTRS_85 has 23 entries, so it accepts positions up to 22.
     */
    public static final int[] ATTRS_85 = new int[]{0x01010002, 0x0101000E, 0x010100D0,
            0x01010106, 0x01010194, 0x010101DE, 0x010101DF, 0x010101E1, 0x010101E2, 0x010101E3,
            0x010101E4, 0x010101E5, 0x0101026F, 0x7F03000F, 0x7F030023, 0x7F030025, 0x7F03002E,
            0x7F03011A, 0x7F0301F8, 0x7F0301F9, 0x7F03032B, 0x7F030390, 0x7F03045D};
    public static final int[] ATTRS_86 = new int[]{0x010100AE, 0x0101012C, 0x0101012D,
            0x0101012E, 0x0101012F, 0x01010130, 0x01010131, 0x7F03035A, 0x7F0303C0};
    public static final int[] ATTRS_87 = new int[]{0x7F0302EC, 0x7F0302ED, 0x7F0302EE,
            0x7F0302EF, 0x7F0302F0, 0x7F0302F1};
    public static final int[] ATTRS_88 = new int[]{0x7F030031, 0x7F030032, 0x7F030164,
            0x7F030319, 0x7F03031B, 0x7F030346, 0x7F03035E, 0x7F03035F, 0x7F030360, 0x7F03046E};
    public static final int[] ATTRS_89 = new int[]{0x7F03032D, 0x7F030330};
    public static final int[] ATTRS_90 = new int[]{0x7F030035, 0x7F03013E, 0x7F03023B,
            0x7F0302F2, 0x7F03031A, 0x7F030394};
    public static final int[] ATTRS_91 = new int[]{0x7F03014E, 0x7F03023C};
    public static final int[] ATTRS_92 = new int[]{0x7F0303F0, 0x7F0303F1, 0x7F0303F2};
    public static final int[] ATTRS_93 = new int[]{0x01010155, 0x01010159, 0x010101A5,
            0x7F0302B1, 0x7F030389};
    public static final int[] ATTRS_94 = new int[]{0x7F03004B, 0x7F030178, 0x7F030210,
            0x7F030211, 0x7F030216, 0x7F030217, 0x7F03021B, 0x7F03021C, 0x7F03021D, 0x7F030229,
            0x7F03022A, 0x7F03022B, 0x7F030233, 0x7F0302E4};
    public static final int[] ATTRS_95 = new int[]{0x7F0301DF, 0x7F030219, 0x7F0302E5,
            0x7F030337, 0x7F03033D};
    public static final int[] ATTRS_96 = new int[]{0x010100B3, 0x010100D4, 0x010100DD,
            0x0101011F, 0x7F030069, 0x7F03015B, 0x7F03015C, 0x7F03016F, 0x7F030178, 0x7F0301DF,
            0x7F030211, 0x7F030213, 0x7F030215, 0x7F030216, 0x7F030217, 0x7F030218, 0x7F03021D,
            0x7F03021E, 0x7F03021F, 0x7F030220, 0x7F030221, 0x7F030222, 0x7F030223, 0x7F030224,
            0x7F030228, 0x7F03022B, 0x7F03022C, 0x7F0302E4, 0x7F030389, 0x7F03038C, 0x7F0303C1,
            0x7F0303C2, 0x7F0303C3, 0x7F0303C4, 0x7F03045F};
    public static final int[] ATTRS_97 = new int[]{0x7F0300CD, 0x7F0303EF};
    public static final int[] ATTRS_98 = new int[]{0x7F03003A, 0x7F030160, 0x7F030161,
            0x7F030162, 0x7F030297, 0x7F0302DA, 0x7F0302E1, 0x7F03031F, 0x7F030327, 0x7F030332,
            0x7F030375, 0x7F0303A8, 0x7F0303A9, 0x7F0303AA, 0x7F0303AB, 0x7F0303AC, 0x7F030460,
            0x7F030461, 0x7F030462};
    public static final int[] ATTRS_99 = new int[]{0x01010176, 0x010102C9, 0x7F030334};
    public static final int[] ATTRS_100 = new int[]{0x7F0303B5};
    public static final int[] ATTRS_101 = new int[]{0x010100DC, 0x0101031F, 0x7F030269,
            0x7F03031A, 0x7F03048B};
    public static final int[] ATTRS_102 = new int[]{0x7F0302D1};
    public static final int[] ATTRS_103 = new int[]{0x7F0302E9, 0x7F030483};
    public static final int[] ATTRS_104 = new int[]{0x7F030336, 0x7F03033C};
    public static final int[] ATTRS_105 = new int[]{0x010100C4, 0x010100EB, 0x010100F1,
            0x7F0301A7, 0x7F0301A8, 0x7F0301A9, 0x7F0301AA, 0x7F0301AB, 0x7F03023D, 0x7F030372,
            0x7F0303A3, 0x7F0303AE};
    public static final int[] ATTRS_106 = new int[]{0x7F03020C};
    public static final int[] ATTRS_107 = new int[]{0x7F03005E};
    public static final int[] ATTRS_108 = new int[]{0x010100DA, 0x0101011F, 0x01010220,
            0x01010264, 0x7F0300D3, 0x7F030111, 0x7F03014F, 0x7F0301DB, 0x7F0301FA, 0x7F03023A,
            0x7F030361, 0x7F030362, 0x7F030380, 0x7F030381, 0x7F0303C5, 0x7F0303CE, 0x7F03048C};
    public static final int[] ATTRS_109 = new int[]{0x7F03012C, 0x7F03012D, 0x7F03012E,
            0x7F03012F, 0x7F030130, 0x7F030132, 0x7F030133, 0x7F030134, 0x7F030135, 0x7F030136};
    public static final int[] ATTRS_110 = new int[]{0x7F030121, 0x7F030122, 0x7F030123,
            0x7F030124, 0x7F030125, 0x7F030126, 0x7F030127, 0x7F030389, 0x7F03038C, 0x7F0303BE,
            0x7F0303BF};
    public static final int[] ATTRS_111 = new int[]{0x0101000E, 0x01010024, 0x01010146,
            0x010102DE, 0x010102DF, 0x7F0301DD, 0x7F0301DE, 0x7F030231, 0x7F030232, 0x7F030437,
            0x7F030438, 0x7F030439, 0x7F03043A, 0x7F03043B, 0x7F03043F, 0x7F030440, 0x7F030441,
            0x7F030445, 0x7F030464, 0x7F030465, 0x7F030466, 0x7F030468};
    public static final int[] ATTRS_112 = new int[]{0x7F0303A0, 0x7F0303A1, 0x7F0303A2};
    public static final int[] ATTRS_113 = new int[]{0x0101011F, 0x7F030024, 0x7F030033,
            0x7F030048, 0x7F03004B, 0x7F03004C, 0x7F030178, 0x7F0302DB};
    public static final int[] ATTRS_114 = new int[]{0x010100B2, 0x01010176, 0x0101017B,
            0x01010262, 0x7F030355};
    public static final int[] ATTRS_115 = new int[]{0x010100D0, 0x7F030118};
    public static final int[] ATTRS_116 = new int[]{0x0101011C, 0x01010194, 0x01010195,
            0x01010196, 0x0101030C, 0x0101030D};
    public static final int[] ATTRS_117 = new int[]{0x01010199};
    public static final int[] ATTRS_118 = new int[]{0x7F030150};
    public static final int[] ATTRS_119 = new int[]{0x01010124, 0x01010125, 0x01010142,
            0x7F030395, 0x7F0303A7, 0x7F0303CF, 0x7F0303D0, 0x7F0303D2, 0x7F03043C, 0x7F03043D,
            0x7F03043E, 0x7F030463, 0x7F03046A, 0x7F03046B};
    public static final int[] ATTRS_120 = new int[]{0x7F030481};
    public static final int[] ATTRS_121 = new int[]{0x01010002, 0x010100F2, 0x0101014F};
    public static final int[] ATTRS_122 = new int[]{0x7F0303D3, 0x7F0303D4, 0x7F0303D5,
            0x7F0303D6, 0x7F0303D7, 0x7F0303D8, 0x7F0303D9, 0x7F0303DA, 0x7F0303DB, 0x7F0303DC,
            0x7F0303DD, 0x7F0303DE, 0x7F0303DF, 0x7F0303E0, 0x7F0303E1, 0x7F0303E2, 0x7F0303E3,
            0x7F0303E4, 0x7F0303E5, 0x7F0303E6, 0x7F0303E7, 0x7F0303E8, 0x7F0303EA, 0x7F0303EC,
            0x7F0303ED, 0x7F0303EE};
    /**
     * ATTRS_123 has 16 entries. The first twelve start with 0x0101 and the last four repeat the
     * tail of ATTRS_17.
     */
    public static final int[] ATTRS_123 = new int[]{0x01010095, 0x01010096, 0x01010097,
            0x01010098, 0x0101009A, 0x0101009B, 0x01010161, 0x01010162, 0x01010163, 0x01010164,
            0x010103AC, 0x01010585, 0x7F0301CB, 0x7F0301D4, 0x7F0303F3, 0x7F03042A};
    public static final int[] ATTRS_124 = new int[]{0x7F030425};
    /**
     * ATTRS_125 has 67 entries, so positions 0 to 66 are valid and 0x7F0303CD is the last.
     */
    public static final int[] ATTRS_125 = new int[]{0x0101000E, 0x0101009A, 0x0101011F,
            0x0101013F, 0x01010150, 0x01010157, 0x0101015A, 0x7F03006D, 0x7F03006E, 0x7F03006F,
            0x7F030070, 0x7F030071, 0x7F030072, 0x7F030073, 0x7F030074, 0x7F030075, 0x7F030076,
            0x7F030077, 0x7F030137, 0x7F030138, 0x7F030139, 0x7F03013A, 0x7F03013B, 0x7F03013C,
            0x7F03017E, 0x7F03017F, 0x7F030180, 0x7F030181, 0x7F030182, 0x7F030183, 0x7F030187,
            0x7F030188, 0x7F030189, 0x7F03018A, 0x7F03018B, 0x7F03018C, 0x7F03018D, 0x7F030190,
            0x7F0301E1, 0x7F0301E2, 0x7F0301E3, 0x7F0301E4, 0x7F0301E9, 0x7F0301EA, 0x7F0301EB,
            0x7F0301EC, 0x7F030341, 0x7F030342, 0x7F030343, 0x7F030344, 0x7F030345, 0x7F03034E,
            0x7F03034F, 0x7F030350, 0x7F030357, 0x7F030358, 0x7F030359, 0x7F030389, 0x7F03038C,
            0x7F0303B0, 0x7F0303B1, 0x7F0303B2, 0x7F0303B3, 0x7F0303B4, 0x7F0303CB, 0x7F0303CC,
            0x7F0303CD};
    public static final int[] ATTRS_126 = new int[]{0x01010034, 0x7F030184, 0x7F030185};
    /**
     * ATTRS_127 has 30 entries. Its run 0x7F03011B to 0x7F030120 sits at positions 5 to 10,
     * whereas ATTRS_1 holds the same six ids at positions 3 to 8.
     */
    public static final int[] ATTRS_127 = new int[]{0x010100AF, 0x01010140, 0x7F03007F,
            0x7F0300DB, 0x7F0300DC, 0x7F03011B, 0x7F03011C, 0x7F03011D, 0x7F03011E, 0x7F03011F,
            0x7F030120, 0x7F0302AB, 0x7F0302AD, 0x7F0302DC, 0x7F0302E4, 0x7F030321, 0x7F030322,
            0x7F030355, 0x7F0303C6, 0x7F0303C8, 0x7F0303C9, 0x7F030448, 0x7F03044C, 0x7F03044D,
            0x7F03044E, 0x7F03044F, 0x7F030450, 0x7F030451, 0x7F030453, 0x7F030454};
    public static final int[] ATTRS_128 = new int[]{0x01010034, 0x01010098, 0x010100D5,
            0x010100F6, 0x0101013F, 0x01010140, 0x0101014F, 0x7F03004B};
    public static final int[] ATTRS_129 = new int[]{0x01010320, 0x01010321, 0x01010322,
            0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327, 0x01010328, 0x010103FA,
            0x01010440, 0x7F03046C};
    public static final int[] ATTRS_130 = new int[]{0x010100D0, 0x7F030041, 0x7F030114,
            0x7F030115, 0x7F030173, 0x7F03023C, 0x7F030317, 0x7F030346, 0x7F0303AF, 0x7F03046D,
            0x7F03046F};
    public static final int[] ATTRS_131 = new int[]{0x7F030118, 0x7F03036E, 0x7F03036F,
            0x7F030370, 0x7F030371};
    public static final int[] ATTRS_132 = new int[]{0x01010000, 0x010100DA, 0x7F030338,
            0x7F03033B, 0x7F030434};
    public static final int[] ATTRS_133 = new int[]{0x010100D4, 0x7F03004B, 0x7F03004C};
    public static final int[] ATTRS_134 = new int[]{0x010100C4};
    /**
     * ATTRS_135 has three entries, so only positions 0, 1 and 2 are valid.
     */
    public static final int[] ATTRS_135 = new int[]{0x010100D0, 0x010100F2, 0x010100F3};

}
