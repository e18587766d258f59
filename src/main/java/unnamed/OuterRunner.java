package unnamed;

final class OuterRunner
  implements Runnable
{
  final ServiceHost outer;
  
  OuterRunner(ServiceHost paramServiceHost)
  {
    this.outer = paramServiceHost;
  }
  
  public final void run()
  {
    ServiceHost.access$2600(this.outer);
  }
}
