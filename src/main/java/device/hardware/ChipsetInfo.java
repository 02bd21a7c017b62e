/*
 * Works out a chipset identifier once, in the static initializer, from system properties and Build
 * fields. The raw number comes from the SoC model property, else the chip name property, else the
 * digits of the board name, else a fallback chip name property. That number is then mapped to a
 * variant, sometimes by matching Build.MODEL against a pattern. describeChipset logs the inputs
 * and returns the variant, while isQualcomm checks the board and hardware names on their own.
 */
package device.hardware;

import logging.LogSink;
import logging.Logger;

import android.os.Build;
import android.os.SemSystemProperties;

public abstract class ChipsetInfo {
    /**
     * Digits of Build.BOARD with every other character removed; empty when the board name has no
     * digits.
     */
    public static final String boardId;
    public static final String chipName;
    /**
     * The number before model mapping; resolvedChipset holds the result of the mapping.
     */
    public static final String chipsetModel;
    public static final String resolvedChipset;

    // The chipset number comes from the SoC model, the chip name or the board, then maps to a model-specific variant.
    static {
        String socModel = SemSystemProperties.get("ro.soc.model", "");
        chipName = SemSystemProperties.get("ro.hardware.chipname", "");
        boardId = Build.BOARD.replaceAll("[^\\d]*", "");
        String soc = boardId;
        // The digit-and-space form of the SoC model needs at least four characters; its last four
        // are kept and trimmed, so "SM8450" gives "8450".
        if (!socModel.isEmpty() && socModel.length() >= 4 && socModel.replaceAll("[^\\d ]*", "").length() >= 4) {
            soc = socModel.replaceAll("[^\\d ]*", "").substring(socModel.replaceAll("[^\\d ]*", "").length() - 4).trim();
        } else {
            if (!chipName.isEmpty()) {
                soc = chipName.replaceAll("[^\\d]*", "");
            } else {
                // The fallback property is read only when both the chip name and the board digits
                // are empty; its default of "0" yields "0".
                if (boardId.isEmpty()) {
                    soc = SemSystemProperties.get("ro.chipname", "0").replaceAll("[^\\d]*", "");
                }
            }
        }
        chipsetModel = soc;
        String chip = soc;

        // Numbers not named in this chain pass through unchanged as the variant.
        if ("8996".equalsIgnoreCase(soc)) {
            chip = Build.MODEL.matches("(?i)[a-z\\d-]*SM-G(?:891A|93[0|5][ATPVRU08][ZLC\\d]*)") ? "8996" : "8996_LA2";
        } else if ("8976".equalsIgnoreCase(soc)) {
            chip = Build.MODEL.matches("(?i)[a-z\\d-]*SM-C(?:900[FY08][D\\d]*)") ? "8976_PRO" : "8976";
        } else if ("8953".equalsIgnoreCase(soc)) {
            chip = Build.MODEL.matches("(?i)[a-z\\d-]*SM-A(?:605[F08G][NZD\\d]*)") ? "450" : "8953";
        } else if ("8890".equalsIgnoreCase(soc)) {
            chip = Build.MODEL.matches("(?i)[a-z\\d-]*SM-G(?:93[0|5][FXWSKL][D\\d]*)") ? "8890" : "8890_T311";
        } else if ("8939".equalsIgnoreCase(soc)) {
            chip = soc+"_V53";
        } else if ("8150".equalsIgnoreCase(soc)) {
            String model = Build.MODEL;
            chip = model.matches("(?i)[a-z\\d-]*SM-A(?:915[a-z\\d-]*)|[a-z\\d-]" +
                    "*SM-G(?:770[a-z\\d-]*)|[a-z\\d-]*SM-N(?:976U*)|[a-z\\d-]*SM-F(?:700[a-z\\d-]*)|[a-z\\d-]*SM-A(?:826[a-z\\d-]*)") ?
                    "8150_FUSION_LA20" : model.matches("(?i)([a-z\\d-]*SM-N(?:976[a-z\\d-]*)|[a-z\\d-]*SM-G(?:977[a-z\\d-]*)|[a-z" +
                    "\\d-]*SM-W(?:2020[a-z\\d-]*)|[a-z\\d-]*SM-F(?:907[a-z\\d-]*)|[a-z\\d-]*SM-A(?:908[a-z\\d-]*))") ?
                    "8150_FUSION" : "8150";
        } else if ("8917".equalsIgnoreCase(soc)) {
            chip = "8937";
        } else if ("9825".equalsIgnoreCase(soc)) {
            chip = "9820";
        } else if ("7904".equalsIgnoreCase(soc)) {
            chip = Build.MODEL.matches("(?i)([a-z\\d-]*SM-A(?:307[a-z\\d-]*))") ? "7904_A30S_TYPE" : "7904";
        } else if ("9611".equalsIgnoreCase(soc)) {
            chip = "9610";
        } else if ("9810".equalsIgnoreCase(soc)) {
            chip = Build.MODEL.matches("(?i)([a-z\\d-]*SM-N(?:770[a-z\\d-]*))") ? "9810_ICCC_ENABLED" : "9810";
        } else if ("6769".equalsIgnoreCase(soc)) {
            chip = "6769T";
        } else if ("8450".equalsIgnoreCase(soc) || "taro".equalsIgnoreCase(socModel)) {
            chip = "8450";
        }

        resolvedChipset = chip;
    }

    public static String describeChipset() {
        String message = "MN : " + chipName + " " + boardId + " " + chipsetModel;
        for (LogSink sink : Logger.sinks) {
            sink.log(3, "ChipsetInfo", message);
        }
        return resolvedChipset;
    }

    public static boolean isQualcomm() {
        // matches needs the whole board name to fit one alternative, so "kona" or "sdm845" qualify
        // while "konax" does not.
        return Build.BOARD.matches("(?i)((m" +
                "*)sm[a-z0-9]*)|(sdm[a-z0-9]*)|kona|lito|lahaina|atoll|taro|bengal|kalama") || Build.HARDWARE.equalsIgnoreCase("qcom");
    }
}
