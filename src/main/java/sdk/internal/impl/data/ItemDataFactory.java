/*
 * Computes one added indicator at a time from a finished BleScaleData and the user. Weight,
 * height, body fat and lean mass give a standard weight and a fat-control amount that several
 * types reuse, and the type picks the formula and the display name. Values are rounded to one
 * decimal. Fatty-liver risk and the two resistances are marked valueType 1 and the rest 0, while
 * an unknown type yields null.
 */
package sdk.internal.impl.data;

import com.dravanex.scale.model.BleScaleData;
import com.qn.device.constant.QNIndicator;
import com.qn.device.out.QNScaleItemData;
import com.qn.device.out.QNUser;

/**
 * The added items (types 21-34), computed from a generated measurement.
 */
public class ItemDataFactory {

    public static QNScaleItemData createItem(QNUser user, BleScaleData data, int type) {
        double w = data.getWeight();
        // Height is taken in centimetres and turned into metres for the BMI-based formulas; with h
        // at 1.7, the standard weight is 22 × 1.7 × 1.7 = 63.58 kg.
        double h = data.getHeight() / 100;
        boolean male = "male".equals(user.getGender());
        // standard weight at BMI 22, standard fat 15 % (men) or 25 % (women)
        double standard = 22 * h * h;
        double stdFat = male ? 15 : 25;
        double fatMass = w * data.getBodyfat() / 100;
        // fat to lose or gain to reach the standard fat at the same lean mass
        double fatControl = data.getLbm() / (1 - stdFat / 100) * stdFat / 100 - fatMass;
        String name;
        double value;
        int valueType = 0;
        switch (type) {
            case QNIndicator.TYPE_FAT_MASS_INDEX:
                name = QNIndicator.TYPE_FAT_MASS_INDEX_NAME;
                value = fatMass;
                break;
            case QNIndicator.TYPE_OBESITY_DEGREE_INDEX:
                name = QNIndicator.TYPE_OBESITY_DEGREE_INDEX_NAME;
                // Percent above the standard weight; 70 kg against a 63.58 kg standard gives (70 -
                // 63.58) / 63.58 × 100 ≈ 10.1.
                value = (w - standard) / standard * 100;
                break;
            case QNIndicator.TYPE_WATER_CONTENT_INDEX:
                name = QNIndicator.TYPE_WATER_CONTENT_INDEX_NAME;
                value = w * data.getWater() / 100;
                break;
            case QNIndicator.TYPE_PROTEIN_MASS_INDEX:
                name = QNIndicator.TYPE_PROTEIN_MASS_INDEX_NAME;
                value = w * data.getProtein() / 100;
                break;
            case QNIndicator.TYPE_MINERAL_SALT_INDEX:
                // mineral salt: 5 % of lean mass
                name = QNIndicator.TYPE_MINERAL_SALT_INDEX_NAME;
                value = 0.05 * data.getLbm();
                break;
            case QNIndicator.TYPE_BEST_VISUAL_WEIGHT_INDEX:
                // best visual weight: BMI 21 (men) or 20 (women)
                name = QNIndicator.TYPE_BEST_VISUAL_WEIGHT_INDEX_NAME;
                value = (male ? 21 : 20) * h * h;
                break;
            case QNIndicator.TYPE_STAND_WEIGHT_INDEX:
                name = QNIndicator.TYPE_STAND_WEIGHT_INDEX_NAME;
                value = standard;
                break;
            case QNIndicator.TYPE_WEIGHT_CONTROL_INDEX:
                name = QNIndicator.TYPE_WEIGHT_CONTROL_INDEX_NAME;
                // Positive means weight to gain toward the standard and negative weight to lose;
                // 80 kg against 63.58 gives -16.42.
                value = standard - w;
                break;
            case QNIndicator.TYPE_FAT_CONTROL_INDEX:
                name = QNIndicator.TYPE_FAT_CONTROL_INDEX_NAME;
                value = fatControl;
                break;
            case QNIndicator.TYPE_MUSCLE_CONTROL_INDEX:
                // the rest of the weight control is muscle
                name = QNIndicator.TYPE_MUSCLE_CONTROL_INDEX_NAME;
                // With weight control -16.42 and fat control -10.12, the muscle control is -6.3.
                value = standard - w - fatControl;
                break;
            case QNIndicator.TYPE_MUSCLE_MASS_RATE_INDEX:
                // muscle mass against the standard weight
                name = QNIndicator.TYPE_MUSCLE_MASS_RATE_INDEX_NAME;
                value = data.getMuscleMass() / standard * 100;
                break;
            case QNIndicator.TYPE_FATTY_LIVER_RISK:
                // 1: visceral fat level 10 or more
                name = QNIndicator.TYPE_FATTY_LIVER_RISK_NAME;
                // The boolean is stored as 1 or 0, and valueType 1 marks it as not a one-decimal
                // amount like the others.
                value = data.getVisfat() >= 10 ? 1 : 0;
                valueType = 1;
                break;
            case QNIndicator.TYPE_RESISTANCE_50KHZ:
                name = QNIndicator.TYPE_RESISTANCE_50KHZ_NAME;
                value = data.getResistance50();
                valueType = 1;
                break;
            case QNIndicator.TYPE_RESISTANCE_500KHZ:
                name = QNIndicator.TYPE_RESISTANCE_500KHZ_NAME;
                value = data.getResistance500();
                valueType = 1;
                break;
            default:
                return null;
        }
        QNScaleItemData item = new QNScaleItemData();
        item.setType(type);
        item.setName(name);
        // Math.round on tenths rounds to one decimal, with halves going up; 10.097 becomes 10.1
        // and -10.118 becomes -10.1.
        item.setValue(Math.round(value * 10) / 10.0);
        item.setValueType(valueType);
        return item;
    }
}
