package watch.kino.player;

/**
 * Скользящее среднее с экспоненциальным спадом: свежие сэмплы весят больше
 * старых. Параметр {@code halfLife} задаёт, через какой суммарный вес вклад
 * сэмпла падает вдвое.
 */
public final class DecayingAverage {

    // Множитель спада на единицу веса; 0, если спад не задан.
    public final double decayFactor;

    // Взвешенное среднее без поправки на начальный нулевой вклад.
    public double weightedSum;
    // Сумма весов всех учтённых сэмплов.
    public double totalWeight;


    /**
     * @param halfLife суммарный вес, через который вклад сэмпла падает вдвое.
     */
    public DecayingAverage(int halfLife) {
        // With halfLife 10 the factor is about 0.933, and 0.933^10 = 0.5. A halfLife of 0 makes
        // each sample replace the average.
        this.decayFactor = halfLife != 0 ? Math.exp(Math.log(0.5D) / halfLife) : 0.0D;
        this.weightedSum = 0.0D;
        this.totalWeight = 0.0D;
    }


    // Среднее с поправкой на начальный нулевой вклад.

    public synchronized double getAverage() {
        if (decayFactor != 0.0D && totalWeight > 0.0D) {
            // For a single sample of weight 1 the sum is (1 - f) * v, so dividing by 1 - f returns
            // v.
            double normalizer = 1.0D - Math.pow(decayFactor, totalWeight);
            if (normalizer != 0.0D) {
                return weightedSum / normalizer;
            }
        }
        return weightedSum;
    }

    // Сбрасывает все накопленные наблюдения.

    public synchronized void reset() {
        weightedSum = 0.0D;
        totalWeight = 0.0D;
    }

    // Добавляет сэмпл value с весом w; сэмплы с неположительным весом игнорируются.

    public synchronized void addSample(double w, double value) {
        if (w <= 0) return;
        // A heavier sample decays the older history more.
        double adjustedWeight = Math.pow(decayFactor, w);
        weightedSum = adjustedWeight * weightedSum + (1.0D - adjustedWeight) * value;
        totalWeight += w;
    }
}
