package f.a.a;

public final class d_2<TranscodeType> extends m_2<d_2<TranscodeType>, TranscodeType> {
}
