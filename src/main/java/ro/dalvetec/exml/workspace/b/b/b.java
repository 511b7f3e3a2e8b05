package ro.dalvetec.exml.workspace.b.b;

import java.util.List;

/**
 * Provides the relative reference resolvers registered for a protocol.
 * Implemented by the library's caller.
 */
public interface b {
  /**
   * Gets the resolvers of a protocol.
   * 
   * @param protocol - the protocol of the base URL.
   * @return the list of RelativeReferenceResolvers or <code>null</code>.
   */
  List b(String protocol);
}
