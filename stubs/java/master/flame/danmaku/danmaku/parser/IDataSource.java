// Stand-in for a bullet-comment (danmaku) library: loaded comment data.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
    T data();
}
